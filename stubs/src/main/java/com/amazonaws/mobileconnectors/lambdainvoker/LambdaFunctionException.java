// Stand-in for the AWS Mobile SDK's Lambda function error: thrown by an invoker proxy when the
// function failed. getDetails() is the function's error JSON, which AsyncLambdaTask parses.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

public class LambdaFunctionException extends AmazonClientException {
    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
