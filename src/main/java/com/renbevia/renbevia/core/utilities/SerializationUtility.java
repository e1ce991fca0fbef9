package com.renbevia.renbevia.core.utilities;

import com.google.gson.Gson;

/**
 * You generally want to use an object @SerializedName to match the fields you want to serialize
 * to, you should immediately serialize all data from server json api calls to keep an api facade
 * consistent.
 */
public class SerializationUtility {
    /**
     * A new instance is made for each call, so nothing is shared between calls.
     */
    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        return new Gson().fromJson(json, tClass);
    }
}
