package com.libs.http.bean;

import org.xutils.http.annotation.HttpResponse;

import java.io.Serializable;

/**
 * The server's common reply: {"code":200,"msg":"...","data":...}. Requests whose callback is typed
 * with ResponseBean<T> are parsed by JsonResponseParser into T, generics included.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ResponseBean<T> implements Serializable {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
