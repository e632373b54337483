package com.libs.http.bean;

import android.text.TextUtils;

import com.libs.utils.GsonUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * xUtils response parser for classes annotated @HttpResponse(parser = JsonResponseParser.class):
 * reads the body as text and builds the callback's declared result type from it with Gson, type
 * arguments included (ResponseBean<List<Ad>>, ResponseBean<Map>, ...).
 */
public class JsonResponseParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
        LogUtil.d("request: " + request.getRequestUri());
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        LogUtil.d("response " + request.getResponseCode() + ": " + request.getRequestUri());
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        if (TextUtils.isEmpty(result)) {
            throw new IllegalStateException("empty response for " + resultType);
        }
        return GsonUtil.getGson().fromJson(result, resultType);
    }
}
