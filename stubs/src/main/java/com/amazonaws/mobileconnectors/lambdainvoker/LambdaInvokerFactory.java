// Stand-in for the AWS Mobile SDK's Lambda invoker factory, written from this app's callers.
// build() returns a proxy of the app's interface: each @LambdaFunction method serializes its
// argument with the binder, runs the function in-process through standin.backend.Functions and
// binds the JSON answer into the method's return type. A function error becomes a
// LambdaFunctionException; a factory without credentials refuses every call.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import standin.backend.FunctionError;
import standin.backend.Functions;

public class LambdaInvokerFactory {
    private final CognitoCachingCredentialsProvider provider;

    public LambdaInvokerFactory(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        this.provider = provider;
    }

    public <T> T build(Class<T> interfaceClass) {
        return build(interfaceClass, new LambdaJsonBinder());
    }

    public <T> T build(final Class<T> interfaceClass, final LambdaDataBinder binder) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "Lambda invoker for " + interfaceClass.getName();
                    }
                }
                LambdaFunction annotation = method.getAnnotation(LambdaFunction.class);
                if (annotation == null) {
                    throw new UnsupportedOperationException(method.getName() + " is not a @LambdaFunction");
                }
                if (args != null && args.length > 1) {
                    throw new IllegalArgumentException(method.getName() + " takes at most one argument");
                }
                if (provider == null) {
                    throw new AmazonClientException("No credentials to call " + method.getName());
                }
                String functionName = annotation.functionName().isEmpty()
                        ? method.getName() : annotation.functionName();
                byte[] payload = binder.serialize(args == null ? null : args[0]);
                String answer;
                try {
                    answer = Functions.invoke(functionName, new String(payload, StandardCharsets.UTF_8));
                } catch (FunctionError e) {
                    throw new LambdaFunctionException(readableMessage(functionName, e.getErrorJson()),
                            e.getErrorJson());
                }
                if (method.getReturnType() == void.class || answer == null) {
                    return null;
                }
                return binder.deserialize(answer.getBytes(StandardCharsets.UTF_8), method.getReturnType());
            }
        };
        return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[] {interfaceClass}, handler));
    }

    /** The errorMessage of Lambda's error JSON, or the whole JSON if it has none. */
    private static String readableMessage(String functionName, String errorJson) {
        String text = errorJson;
        try {
            JsonElement message = JsonParser.parseString(errorJson).getAsJsonObject().get("errorMessage");
            if (message != null && message.isJsonPrimitive()) {
                text = message.getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: keep the text as it is
        }
        return "Function " + functionName + " failed: " + text;
    }
}
