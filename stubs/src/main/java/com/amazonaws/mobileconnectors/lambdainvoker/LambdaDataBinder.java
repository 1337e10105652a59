// Stand-in for the AWS Mobile SDK's Lambda payload binder: turns a call's argument into the JSON
// bytes sent and the JSON bytes answered into the method's result.
package com.amazonaws.mobileconnectors.lambdainvoker;

public interface LambdaDataBinder {

    <T> T deserialize(byte[] content, Class<T> clazz);

    byte[] serialize(Object object);
}
