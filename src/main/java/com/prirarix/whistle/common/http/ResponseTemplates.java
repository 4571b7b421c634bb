/*
 * Each constant is a plain JSON string with only errcode and errmsg. Parsing one with a DataObject
 * reply type gives an object whose other fields keep their defaults.
 */
package com.prirarix.whistle.common.http;

/**
 * Reply bodies that HttpRequest stands in for a missing or unreadable reply, in the DataObject
 * shape: no reply means no network (404), a timeout is 408, a body that cannot be parsed is -1.
 */
final class ResponseTemplates {
    static final String EMPTY_RESULT = "{\"errcode\":404,\"errmsg\":\"网络不可用\"}";
    static final String TIMEOUT_RESULT = "{\"errcode\":408,\"errmsg\":\"请求超时\"}";
    static final String ERROR_RESULT = "{\"errcode\":-1,\"errmsg\":\"数据解析失败\"}";

    private ResponseTemplates() {
    }
}
