/*
 * Stand-in for the app's backend server, which cannot be had here. A JDK-only HTTP server on
 * 127.0.0.1 that answers the calls the app makes, routed by path and the m/a query parameters,
 * in the JSON envelope that DataObject parses ({"errcode","errmsg","data","ret"}). It keeps real
 * state in memory, seeded from stubs/server/seed.json. Calls are answered one at a time. The app reaches it only through its own
 * settings: the asset newwhistle_config.json, the manifest meta-data and the hosts that the
 * config replies name. The school calls that the app sends over https reach the same port: a
 * connection that opens with a TLS handshake is unwrapped with the key in target/stub-tls.p12
 * (made by .ci/aar.sh).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int PORT = 8808;
    public static final String HOST = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new Gson();

    private static StubServer running;

    Store store;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> paths = new LinkedHashMap<>();
    private HttpServer http;
    private ServerSocket front;
    private ServerSocket tls;

    /** An answer to one m/a call: the data of a good reply, or an ApiError. */
    public interface Api {
        Object call(Request request) throws ApiError;
    }

    /** A reply that goes out as it is, without the envelope: a JSON value or a file's bytes. */
    public static final class Raw {
        final JsonElement json;
        final byte[] bytes;

        public Raw(JsonElement json) {
            this.json = json;
            this.bytes = null;
        }

        public Raw(byte[] bytes) {
            this.json = null;
            this.bytes = bytes;
        }
    }

    /** A refused call: its errcode and errmsg go back in the envelope. */
    public static final class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its parameters (query and form body) and the user that aid/verify name. */
    public static final class Request {
        public final Map<String, String> params;
        public final Store store;
        public final JsonObject user;
        public final String path;
        public final byte[] file;

        Request(String path, Map<String, String> params, Store store, byte[] file) {
            this.path = path;
            this.params = params;
            this.store = store;
            this.file = file;
            this.user = store.sessionUser(params.get("aid"), params.get("verify"));
        }

        public String param(String name) {
            return params.get(name);
        }

        public JsonObject requireUser() throws ApiError {
            if (user == null) {
                throw new ApiError(40001, "请先登录");
            }
            return user;
        }
    }

    private StubServer(Store store) {
        this.store = store;
        ConfApi.register(this);
        UserApi.register(this);
        SettingApi.register(this);
        GiftApi.register(this);
        NoticeApi.register(this);
        FileApi.register(this);
        QrApi.register(this);
        OrgApi.register(this);
        ChatApi.register(this);
        AppApi.register(this);
    }

    void route(String m, String a, Api api) {
        apis.put(m + "/" + a, api);
    }

    void routePath(String prefix, Api api) {
        paths.put(prefix, api);
    }

    /**
     * Starts the server; later calls return the running one. Each Robolectric sandbox loads its own
     * copy of this class, so the one that another sandbox started is stopped first: the port is one.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null || running.front.isClosed()) {
            Object other = System.getProperties().get(StubServer.class.getName());
            if (other instanceof Closeable) {
                ((Closeable) other).close();
            }
            final StubServer server = new StubServer(Store.load());
            server.listen();
            running = server;
            System.getProperties().put(StubServer.class.getName(), new Closeable() {
                @Override
                public void close() throws IOException {
                    server.front.close();
                    server.http.stop(0);
                }
            });
        }
        return running;
    }

    public static synchronized StubServer get() {
        return running;
    }

    public Store store() {
        return store;
    }

    /** Puts the state back to the seed: each test starts from the same data. */
    public synchronized void reset() throws IOException {
        store = Store.load();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + HOST);
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.this.handle(exchange);
            }
        });
        http.start();
        // A server that another sandbox closed frees the port a moment later.
        for (int i = 0; front == null; i++) {
            try {
                front = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                if (i == 40) {
                    throw e;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Pipes each connection to the HTTP server; one that opens with a TLS handshake goes through
     * the TLS end first, which unwraps it, and one that asks for the push web socket goes to
     * SocketApi.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                InputStream in = client.getInputStream();
                int first = in.read();
                if (first < 0) {
                    client.close();
                    continue;
                }
                byte[] head = first == 0x16 ? new byte[]{(byte) first} : SocketApi.requestLine(first, in);
                if (SocketApi.open(this, client, in, head)) {
                    continue;
                }
                int port = first == 0x16 ? tlsEnd().getLocalPort() : http.getAddress().getPort();
                Socket backend = new Socket(InetAddress.getLoopbackAddress(), port);
                backend.getOutputStream().write(head);
                pipe(in, backend.getOutputStream(), backend);
                pipe(backend.getInputStream(), client.getOutputStream(), client);
            } catch (Exception e) {
                if (!front.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The TLS end: a loopback TLS server socket whose connections are piped to the HTTP server. */
    private synchronized ServerSocket tlsEnd() throws Exception {
        if (tls == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = "stubpass".toCharArray();
            try (InputStream in = new FileInputStream(new File("target/stub-tls.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tls = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
            final ServerSocket server = tls;
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            Socket client = server.accept();
                            Socket backend = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
                            pipe(client.getInputStream(), backend.getOutputStream(), backend);
                            pipe(backend.getInputStream(), client.getOutputStream(), client);
                        } catch (IOException e) {
                            if (!server.isClosed()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "stub-server-tls");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        return tls;
    }

    private static void pipe(final InputStream in, final OutputStream out, final Socket closeAfter) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        closeAfter.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "stub-pipe");
        t.setDaemon(true);
        t.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            file = Multipart.parse(body, contentType, params);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        Raw reply;
        synchronized (this) {
            reply = answer(new Request(path, params, store, file));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null
                ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.bytes == null && reply.json == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Raw answer(Request request) {
        Api api = null;
        for (Map.Entry<String, Api> entry : paths.entrySet()) {
            if (request.path.startsWith(entry.getKey())) {
                api = entry.getValue();
            }
        }
        if (api == null) {
            api = apis.get(request.param("m") + "/" + request.param("a"));
        }
        JsonObject envelope = new JsonObject();
        if (api == null) {
            envelope.addProperty("errcode", 404);
            envelope.addProperty("errmsg", "no such call: " + request.path + " m=" + request.param("m")
                    + " a=" + request.param("a"));
            envelope.addProperty("ret", 0);
            return new Raw(envelope);
        }
        try {
            Object data = api.call(request);
            if (data instanceof Raw) {
                return (Raw) data;
            }
            envelope.addProperty("errcode", 0);
            envelope.addProperty("errmsg", "");
            envelope.add("data", GSON.toJsonTree(data));
        } catch (ApiError e) {
            envelope.addProperty("errcode", e.code);
            envelope.addProperty("errmsg", e.getMessage());
        }
        envelope.addProperty("ret", 0);
        return new Raw(envelope);
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
