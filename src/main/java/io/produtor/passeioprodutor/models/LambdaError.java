package io.produtor.passeioprodutor.models;

/**
 * A Lambda function error, once AsyncLambdaTask has turned its errorMessage string into an object.
 */
public class LambdaError {
    PasseioError errorMessage;
    String errorType;

    public PasseioError getErrorMessage() {
        return errorMessage;
    }
}
