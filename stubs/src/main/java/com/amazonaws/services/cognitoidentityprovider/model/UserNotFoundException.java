// Stand-in for the AWS Mobile SDK's Cognito user pool UserNotFoundException, thrown for
// no user with that username.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotFoundException extends AmazonServiceException {

    public UserNotFoundException(String message) {
        super(message);
    }
}
