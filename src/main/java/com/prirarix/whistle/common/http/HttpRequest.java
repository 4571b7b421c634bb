/*
 * Sends one HTTP request built from a string map and returns the response body, and parses JSON
 * replies. post and get both call execute. When the task asks for HTTPS, execute uses the HTTPS
 * client and rewrites an http: URL; otherwise it uses the shared client. It then turns the map
 * into pairs, builds the request, and copies the task's headers onto it. The task's statusCode and
 * reasonPhrase come from the response, or are set to 408 on a timeout.
 */
package com.prirarix.whistle.common.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirarix.baselib.util.DoubleTypeAdapter;
import com.prirarix.baselib.util.IntegerTypeAdapter;
import com.prirarix.baselib.util.LongTypeAdapter;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private static final String TAG = HttpRequest.class.getSimpleName();
    /**
     * Boxed and primitive number types go through the baselib adapters, and dates are read as
     * "yyyy-MM-dd HH:mm:ss".
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(long.class, new LongTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    
    public static String post(Map<String, String> bodies, String url, HttpTask<?> task) {
        return execute(bodies, url, HttpMethod.POST, task);
    }
    
    public static String get(Map<String, String> bodies, String url, HttpTask<?> task){
    	return execute(bodies, url, HttpMethod.GET, task);
    }
    
    /**
     * Returns the body only for status 200. Other statuses and unexpected exceptions give null,
     * and the timeout cases give ResponseTemplates.TIMEOUT_RESULT. A null method throws inside the
     * try, so the last handler catches it and returns null.
     */
    private static String execute(Map<String, String> bodies, String url,
    		final HttpMethod method, HttpTask<?> task) {
    	
    	LogUtils.debug(TAG, "-----request url = " + url);
        try {
            HttpUriRequest request = null;
            if (method == null) {
                throw new IllegalArgumentException(" http mehtod is null");
            }
            HttpResponse response = null;
            HttpClient httpClient;
            //任务要求https时使用https客户端
            if(task != null && (task.useHttps)){
            	httpClient = HttpClientFactory.getHttpsClient();
            	//将资源地址进行https转码
            	if(url.startsWith("http:"))
            	     url = url.replace("http:", "https:");
            } else 
                 httpClient = HttpClientFactory.getClient();
            // 请求参数
            ArrayList<BasicNameValuePair> params = null;
            // A null map sends no parameters. A null value is sent as the literal text "null", so
            // {id=null} becomes id=null.
            if (bodies != null) {
                params = new ArrayList<BasicNameValuePair>();
                for (Map.Entry<String, String> entry : bodies.entrySet()) {
                	String value = entry.getValue();
                	if(value != null){
                		BasicNameValuePair pair = new BasicNameValuePair(
                				entry.getKey(), value);
                		params.add(pair);
                	}else{
                		BasicNameValuePair pair = new BasicNameValuePair(
                				entry.getKey(), "null");
                		params.add(pair);
                	}
                }
            }
            String fullUrl = null;

            switch (method) {
                case POST:
                    request = new HttpPost(url);
                    if (params != null) {
                    	StringEntity entry = null;
                        // JSON is used only when the Content-Type header equals "application/json"
                        // exactly. The original map, not the pair list, is serialised, through
                        // WhistleUtils.gson.
                        if(task != null && task.headers != null && task.headers
                        		.containsKey("Content-Type")
                        		&& "application/json".equals(task.headers.get("Content-Type")))
                        {
                        	String json = WhistleUtils.gson.toJson(bodies);
                        	entry = new StringEntity(json, "UTF-8");
                        }else{
                        	entry = new UrlEncodedFormEntity(params, "UTF-8");
                        }
                        ((HttpPost) request).setEntity(entry);
                    }
                    break;
                case PUT:
                    // PUT always sends form-encoded pairs, whatever the headers say.
                    request = new HttpPut(url);
                    if (params != null) {
                        ((HttpPut) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }
                    break;

                case GET:
                    // 对url拼接参数前后两部分进行区分
                    fullUrl = appendQuery(url, params);
                    LogUtils.debug(TAG, "---------------request   fullUrl : "+fullUrl);
                    request = new HttpGet(fullUrl);
                    break;

                case DELETE:
                    // DELETE carries its parameters in the query string, as GET does.
                    fullUrl = appendQuery(url, params);
                    request = new HttpDelete(fullUrl);
                    break;
                default:
                    break;
            }
            if(task != null && task.headers != null){
                for (Map.Entry<String, String> headerEntry: task.headers.entrySet()) {
                    request.setHeader(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            LogUtils.debug(TAG, "-----request params = " + (params == null ? "" : URLEncodedUtils.format(params, "utf-8")));
            response = httpClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // Status and reason are stored on the task before the body is read, so they are set
            // even for non-200 replies that return null.
            if (task != null) {
				task.statusCode = code;
				task.reasonPhrase = response.getStatusLine().getReasonPhrase();
			}
            LogUtils.debug(TAG, "-----result code = " + code);

            // The body is read for every status so it can be logged, but only a 200 reply returns
            // it.
            String result = EntityUtils.toString(response.getEntity(), "UTF-8"); 
            LogUtils.debug(TAG, "-------response string = " + result);
            if (code == 200) {
                return result;
            } else {
                return null;
            }
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
			if (task != null) {
				task.statusCode = 408;
				task.reasonPhrase = "Request time out";
			}
        	return ResponseTemplates.TIMEOUT_RESULT;
		} catch (ConnectTimeoutException e) {
        	e.printStackTrace();
			if (task != null) {
				task.statusCode = 408;
				task.reasonPhrase = "Request time out";
			}
        	return ResponseTemplates.TIMEOUT_RESULT;
		} catch (IllegalStateException e){
			e.printStackTrace();
			if (task != null) {
				task.statusCode = 408;
				task.reasonPhrase = "Request time out";
			}
        	return ResponseTemplates.TIMEOUT_RESULT;
		}
        catch (Exception e) {
        	e.printStackTrace();
            return null;
        } 
    }

    /**
     * Null or empty input is replaced by ResponseTemplates.EMPTY_RESULT first. With a null type,
     * nothing is parsed and the string itself is returned. A parse error is logged, and
     * ResponseTemplates.ERROR_RESULT is parsed into the same type instead.
     */
    public static <T> T parseJson(String json, Type classOfT) {
        try {
        	String s = json;
        	Object o = json;
        	if(TextUtils.isEmpty(json)){
        		s = ResponseTemplates.EMPTY_RESULT;
        		o = s;
        	}
        	if(classOfT != null)
        		o = gson.fromJson(s, classOfT);
            return (T) o;
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
            return (T) gson.fromJson(ResponseTemplates.ERROR_RESULT, classOfT);
        }
    }

    /**
     * 对url拼接参数前后两部分进行区分
     */
    private static String appendQuery(String url, ArrayList<BasicNameValuePair> params) {
        String fullUrl = url;
        if(params == null){
        	return url;
        }
        // With pair k=v, "a/list?page=1" becomes "a/list?page=1&k=v" and "a/list" becomes
        // "a/list?k=v". An empty but non-null list still appends the separator, giving "a/list?".
        String query = URLEncodedUtils.format(params, "utf-8");
        if (url.contains("?")) {
            fullUrl = fullUrl.concat("&").concat(query);
        } else {
            fullUrl = fullUrl.concat("?").concat(query);
        }
        return fullUrl;
        
    }


    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

}
