/*
 * Part of the backend stand-in (see StubServer): the file server of the school's cloud config.
 * An upload (multipart part "file" to url_upload) is kept in the store ("files": uri, name, the
 * bytes in Base64) under a uri of a number and the file's extension, and answered, without the
 * envelope, with its uri and full address; a download
 * (url_download + uri) gives the bytes back, or 404 for an unknown uri.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class FileApi {
    static final String UPLOAD = "/upload";
    static final String DOWNLOAD = "/files/";

    private FileApi() {
    }

    static void register(StubServer server) {
        server.routePath(UPLOAD, new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) {
                if (r.file == null) {
                    return new StubServer.Raw((JsonElement) null);
                }
                String name = r.param("filename");
                int dot = name.lastIndexOf('.');
                String uri = "upload/" + (r.store.array("files").size() + 1) + (dot < 0 ? "" : name.substring(dot));
                JsonObject file = new JsonObject();
                file.addProperty("uri", uri);
                file.addProperty("name", name);
                file.addProperty("data", Base64.getEncoder().encodeToString(r.file));
                r.store.array("files").add(file);
                JsonObject reply = new JsonObject();
                reply.addProperty("uri", uri);
                reply.addProperty("file_url", StubServer.HOST + DOWNLOAD + uri);
                return new StubServer.Raw(reply);
            }
        });
        server.routePath(DOWNLOAD, new StubServer.Api() {
            @Override
            public Object call(StubServer.Request r) {
                JsonObject file = r.store.find("files", "uri", r.path.substring(DOWNLOAD.length()));
                if (file == null) {
                    return new StubServer.Raw((JsonElement) null);
                }
                return new StubServer.Raw(Base64.getDecoder().decode(file.get("data").getAsString()));
            }
        });
    }
}
