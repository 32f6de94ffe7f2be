package com.obrevik.imp.communication.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion of the API's request and result models.
 */
public class JsonHelper {

    private static final Gson gson = new Gson();

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T getObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
