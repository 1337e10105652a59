// Stand-in for the AWS Mobile SDK's Cognito user pool UsernameExistsException, thrown for
// a sign-up with a username already taken.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UsernameExistsException extends AmazonServiceException {

    public UsernameExistsException(String message) {
        super(message);
    }
}
