/*
 * Builds and caches the Apache HttpClient instances the app sends requests through. getClient
 * lazily creates one shared client under a lock, with 20-second connect and read limits.
 * getHttpsClient lazily creates a second cached client with a 5-second connect limit and a
 * 20-second read limit. Both clients register plain sockets on port 80 and TlsSocketFactory on
 * port 443, and both use a ThreadSafeClientConnManager so one client can serve concurrent
 * requests.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {

	/**
	 * Created on the first getClient call and reused by every later call.
	 */
	private static HttpClient client;
	/**
	 * Stored only after a build succeeds; a failed build leaves it null, so the next call tries
	 * again.
	 */
	private static HttpClient httpsClient;

	/**
	 * Synchronized so that concurrent first calls build only one client.
	 */
	public static synchronized HttpClient getClient() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			KeyManagementException, UnrecoverableKeyException {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	private static HttpClient createClient() {
		SSLSocketFactory sf = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with a null stream and a null password creates an empty keystore instead of
			// reading one.
			trustStore.load(null, null);
			sf = new TlsSocketFactory(trustStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();
		// 超时时间
		params.setParameter("http.connection-manager.timeout", 100000000L);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 连接超时
		ConnManagerParams.setTimeout(params, 20000);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(params, 20000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme(
				"http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme(
				"https", sf, 443));
		// 使用线程安全的连接管理来创建HttpClient
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		// The same params object is given to the client, so the protocol and timeout values above
		// apply to each request it sends.
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		return httpClient;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Always throws, so the factory can never be copied through clone.
		throw new CloneNotSupportedException();
	}

	/**
	 * If building fails, the error is logged and a plain new DefaultHttpClient is returned; that
	 * client is not stored.
	 */
	public static HttpClient getHttpsClient() {
		// 从这就走https了
		try {

			if (httpsClient == null) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sf = new TlsSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(
						new Scheme("http", PlainSocketFactory
								.getSocketFactory(), 80));
				schemeRegistry.register(
						new Scheme("https", sf, 443));

				ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
						params, schemeRegistry);
				// These are set after the manager is built but before the client is built, on the
				// shared params object, so the client still applies them.
				HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);// 设置连接超时时间

				HttpConnectionParams.setSoTimeout(params, 20 * 1000);// 设置 读取超时
				httpsClient = new DefaultHttpClient(conMgr, params);
			}

			return httpsClient;
		} catch (Exception e) {
			LogUtils.debug("mq", "===================Create https client error!");
			e.printStackTrace();
			return new DefaultHttpClient();
		}
	}

	/**
	 * Its overridden createSocket methods take sockets from a TLS context initialised with the
	 * platform's default key and trust managers.
	 */
	public static final class TlsSocketFactory extends
			SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		@Override
		public final Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException,
				UnknownHostException {
			// Wraps an already connected socket in TLS for the given host and port; autoClose
			// decides whether closing the TLS socket also closes the socket underneath.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public final Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
