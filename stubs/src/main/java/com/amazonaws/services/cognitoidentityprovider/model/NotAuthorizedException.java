// Stand-in for the AWS Mobile SDK's Cognito user pool NotAuthorizedException, thrown for
// a wrong password, or an operation that needs the user signed in.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {

    public NotAuthorizedException(String message) {
        super(message);
    }
}
