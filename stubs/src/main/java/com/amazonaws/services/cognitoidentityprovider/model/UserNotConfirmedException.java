// Stand-in for the AWS Mobile SDK's Cognito user pool UserNotConfirmedException, thrown for
// a sign-in by a user who has not confirmed the sign-up.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotConfirmedException extends AmazonServiceException {

    public UserNotConfirmedException(String message) {
        super(message);
    }
}
