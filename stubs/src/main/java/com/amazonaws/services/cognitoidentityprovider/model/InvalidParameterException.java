// Stand-in for the AWS Mobile SDK's Cognito user pool InvalidParameterException, thrown for
// a request that does not apply, e.g. a code resent for a confirmed user.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class InvalidParameterException extends AmazonServiceException {

    public InvalidParameterException(String message) {
        super(message);
    }
}
