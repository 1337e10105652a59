// Part of the stand-in for the AWS Mobile SDK's Lambda invoker (not an SDK class): the binder a
// factory uses when the app gives none. Plain Gson, UTF-8.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class LambdaJsonBinder implements LambdaDataBinder {
    private final Gson gson = new Gson();

    @Override
    public <T> T deserialize(byte[] content, Class<T> clazz) {
        return gson.fromJson(new String(content, StandardCharsets.UTF_8), clazz);
    }

    @Override
    public byte[] serialize(Object object) {
        return gson.toJson(object).getBytes(StandardCharsets.UTF_8);
    }
}
