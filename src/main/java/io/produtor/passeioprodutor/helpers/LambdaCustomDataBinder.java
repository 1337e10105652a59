package io.produtor.passeioprodutor.helpers;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaDataBinder;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Binds a function's JSON answer into the generic type it was given, e.g. ArrayList<Evento>,
 * which the method's erased return type cannot tell.
 */
public class LambdaCustomDataBinder implements LambdaDataBinder {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Gson gson = new Gson();
    private final Type type;

    public LambdaCustomDataBinder(Type type) {
        this.type = type;
    }

    @Override
    public <T> T deserialize(byte[] content, Class<T> clazz) {
        return gson.fromJson(new String(content, UTF8), type);
    }

    @Override
    public byte[] serialize(Object object) {
        return gson.toJson(object).getBytes(UTF8);
    }
}
