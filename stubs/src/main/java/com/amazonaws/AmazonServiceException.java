// Stand-in for the AWS Mobile SDK's service-side failure: the common parent of the Cognito
// stand-in's exceptions (services.cognitoidentityprovider.model).
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {

    public AmazonServiceException(String message) {
        super(message);
    }
}
