/*
 * Sends form-style HTTP requests through clients from HttpClientFactory and turns JSON replies
 * into typed objects with one shared Gson. postRequest and getRequest hand off to executeRequest,
 * which builds the request for the chosen method and runs it. It returns the body only on status
 * 200, a timeout marker on timeouts, and null otherwise. parseJson then maps that string, using
 * the empty and error placeholders from ResponseConstants when the body is empty or cannot be
 * parsed.
 */
package com.prirarix.whistle.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirarix.whistle.common.utils.LogUtils;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    private static final String logTag = HttpRequest.class.getSimpleName();

    public static String postRequest(Map<String, String> params, String url, boolean bIsSSL) {
        return executeRequest(params, url, HttpMethod.POST, bIsSSL);
    }

    public static String getRequest(Map<String, String> params, String url, boolean bIsSSL) {
        return executeRequest(params, url, HttpMethod.GET, bIsSSL);
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Shared parser used by parseJson. Dates in the JSON are read with the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * @return 请求成功时返回响应内容；超时返回超时结果；其他失败（编码失败、结果返回非200等）返回null。
     */
    private static String executeRequest(Map<String, String> params, String url, HttpMethod method, boolean bIsSSL) {
        LogUtils.debug(logTag, "-----request url = " + url);
        String responseResult = null;
        try {
            if (method == null) {
                throw new IllegalArgumentException(" http mehtod is null");
            }
            HttpClient httpClient;
            // SSL selects the HTTPS client and rewrites the URL. String.replace swaps every
            // occurrence of http:, not only the leading scheme.
            if (bIsSSL) {
                httpClient = HttpClientFactory.getHttpsClient();
                // 替换http的那部分url
                if (url.startsWith("http:")) {
                    url = url.replace("http:", "https:");
                }
            } else {
                httpClient = HttpClientFactory.getHttpClient();
            }
            // Stays null when params is null, so POST and PUT then send no body and GET and DELETE
            // get no query string. A null map value is sent as the literal text null, and pairs
            // follow the map's iteration order.
            ArrayList<BasicNameValuePair> nameValuePairs = null;
            if (params != null) {
                nameValuePairs = new ArrayList<BasicNameValuePair>();
                Set<Entry<String, String>> entrys = params.entrySet();
                for (Entry<String, String> entry : entrys) {
                    String value = entry.getValue();
                    if (value != null) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), value));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), "null"));
                    }
                }
            }
            HttpRequestBase request = null;
            // POST and PUT carry the pairs as a UTF-8 form body, while GET and DELETE append them
            // to the URL through appendParams.
            switch (method) {
                case POST: {
                    request = new HttpPost(url);
                    if (nameValuePairs != null) {
                        ((HttpPost) request).setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    }
                }
                    break;
                case PUT: {
                    request = new HttpPut(url);
                    if (nameValuePairs != null) {
                        ((HttpPut) request).setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    }
                }
                    break;
                case GET: {
                    String fullUrl = appendParams(url, nameValuePairs);
                    LogUtils.debug(logTag, "---------------request   fullUrl : " + fullUrl);
                    request = new HttpGet(fullUrl);
                }
                    break;
                case DELETE: {
                    request = new HttpDelete(appendParams(url, nameValuePairs));
                }
                    break;
                default:

                    break;
            }
            if (nameValuePairs != null) {
                LogUtils.debug(logTag, "-----request params = " + URLEncodedUtils.format(nameValuePairs, "utf-8"));
            }
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            LogUtils.debug(logTag, "-----result code = " + statusCode);
            HttpEntity entity = response.getEntity();
            // The body is read and logged before the status check. A non-200 reply is still
            // consumed but then dropped by the final return null.
            responseResult = EntityUtils.toString(entity, HTTP.UTF_8);
            LogUtils.debug(logTag, "-------response string = " + responseResult);
            if (statusCode == HttpStatus.SC_OK) {//主动向HTTP服务器发出请求，并且请求已成功的
                return responseResult;
            }

        } catch (SocketTimeoutException | ConnectTimeoutException | IllegalStateException e) {
            e.printStackTrace();
            return ResponseConstants.TIMEOUT_RESPONSE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseJson(String jsonString, Type type) {
        T t = null;
        try {
            String origin = jsonString;
            // Null or empty input is replaced with EMPTY_RESPONSE, so Gson always gets a
            // placeholder rather than nothing.
            if (TextUtils.isEmpty(jsonString)) {
                origin = ResponseConstants.EMPTY_RESPONSE;
            }
            // 未指定类型时直接返回原始字符串
            t = (T) origin;
            // With a null type the unchecked cast above stands. The caller's T must then accept a
            // String, or a ClassCastException appears where the result is used.
            if (type != null)
            t = gson.fromJson(origin, type);
        } catch (Exception e) {
            LogUtils.e(logTag, e.toString());
            // On a parse failure, the error placeholder is parsed with the same type. If that also
            // fails, t keeps the raw string assigned before the first attempt.
            try {
                t = gson.fromJson(ResponseConstants.ERROR_RESPONSE, type);
            } catch (Exception e2) {
            }
        }
        return t;

    }

    /**
     * Joins the encoded pairs with & when the URL already has a query, and with ? otherwise. For
     * example, a/b?x=1 with the pair y=2 gives a/b?x=1&y=2. A null list returns the URL unchanged.
     */
    private static String appendParams(String url, ArrayList<BasicNameValuePair> params) {
        if (params != null) {
            String paramsStr = URLEncodedUtils.format(params, "utf-8");
            if (url.contains("?")) {
                url = url.concat("&").concat(paramsStr);
            } else {
                url = url.concat("?").concat(paramsStr);
            }
        }

        return url;
    }
}
