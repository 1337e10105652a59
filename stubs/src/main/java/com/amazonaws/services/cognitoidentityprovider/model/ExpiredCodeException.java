// Stand-in for the AWS Mobile SDK's Cognito user pool ExpiredCodeException, thrown for
// a confirmation code that a newer (resent) code replaced.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class ExpiredCodeException extends AmazonServiceException {

    public ExpiredCodeException(String message) {
        super(message);
    }
}
