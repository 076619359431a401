// Stand-in for the T store sample's ConverterFactory: reads IapPlugin answers into Response with Gson.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {
    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }

    public static class Converter {
        private final Gson gson = new Gson();

        public Response fromJson(String json) {
            return gson.fromJson(json, Response.class);
        }
    }
}
