/*
 * Builds OkHttp clients. The no-argument getHttpClient creates one client on first use and caches
 * it, with RequestInterceptor, 30-second timeouts, custom TLS and body logging. getWssClient
 * builds a new client on every call, with the same timeouts and TLS and both TLS and cleartext
 * connection specs. Server certificates are checked by MyTrustManager, which delegates to the
 * platform's default X509TrustManager, and hostnames by HttpsURLConnection's default verifier.
 */
package com.prirarix.baselib.http;

import com.prirarix.baselib.util.LogUtil;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OKHttp 采用单例模式
 */

public class OkHttpHelper {

    private static final String TAG = OkHttpHelper.class.getSimpleName();
    /**
     * Cached by the no-argument getHttpClient; the boolean overload builds a fresh client on each
     * call.
     */
    private static OkHttpClient httpClient;
    private static HttpLoggingInterceptor.Logger logger;
    /**
     * Applied separately to connect, read and write.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private OkHttpHelper() {
    }

    public static OkHttpClient getHttpClient() {
        // The first call builds and stores the client; later calls return the same instance.
        return httpClient != null ? httpClient : (httpClient = getHttpClient(false));
    }

    public static OkHttpClient getHttpClient(boolean is4Junit) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        RequestInterceptor requestInterceptor = new RequestInterceptor();
        // Added before the logging interceptor, so it runs first and the logged request already
        // carries the added query parameters.
        builder.addInterceptor(requestInterceptor);
        builder
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .sslSocketFactory(getSslFactory(), new MyTrustManager())
                .hostnameVerifier(new MyHostnameVerifier());
        builder.addInterceptor(getLoggerInterceptor(false));
        return builder
                .build();
    }


    public static OkHttpClient getWssClient(String hostname) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .sslSocketFactory(getSslFactory(), new MyTrustManager());
        builder.hostnameVerifier(new MyHostnameVerifier());
        builder.connectionSpecs(Util.immutableList(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)));
        return builder
                .addInterceptor(getLoggerInterceptor(false))
                .build();
    }

    private static Interceptor getLoggerInterceptor(boolean is4Junit) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(getLogger(is4Junit));
        // BODY logs request and response lines, headers and full bodies.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);
        return loggingInterceptor;
    }

    private static HttpLoggingInterceptor.Logger getLogger(final boolean is4Junit) {
        // With is4Junit true each line goes to standard output; otherwise it goes to
        // LogUtil.logDebug under this class's tag.
        return logger != null ? logger : new HttpLoggingInterceptor.Logger() {
            @Override
            public final void log(String s) {
                if (is4Junit) {
                    System.out.println(s);
                } else {
                    LogUtil.logDebug(TAG, s);
                }
            }
        };
    }

    /**
     * 安全套接字工厂，用于建立 SSL 连接
     */
    private static SSLSocketFactory getSslFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; server chains go through
            // MyTrustManager.
            ctx.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
            ssfFactory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Null when TLS is unavailable or context initialization throws.
        return ssfFactory;
    }

    /**
     * 系统默认的证书管理器
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; null if there is none or lookup throws.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 主机名称验证接口，用于建立 SSL 连接
     */
    private static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * X509 认证管理器 https
     */
    private static class MyTrustManager implements X509TrustManager {

        /**
         * Looked up once per instance, when MyTrustManager is constructed.
         */
        private final X509TrustManager systemTrustManager = getSystemTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
            // Without a system trust manager every server chain is rejected.
            if (systemTrustManager == null) {
                throw new CertificateException("no system trust manager available");
            }
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Falls back to an empty array when no system trust manager was found.
            return systemTrustManager != null ? systemTrustManager.getAcceptedIssuers()
                    : new X509Certificate[]{};
        }
    }


}
