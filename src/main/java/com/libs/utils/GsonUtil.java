package com.libs.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Gson helpers. Untyped JSON numbers become Long when integral (1 rather than 1.0).
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * The values keep their JSON kinds: strings, Long/Double numbers, booleans, maps and lists.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> GsonToMaps(String json) {
        return (Map<String, T>) gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
