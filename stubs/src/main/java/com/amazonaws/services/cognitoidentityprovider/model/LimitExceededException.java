// Stand-in for the AWS Mobile SDK's Cognito user pool LimitExceededException, thrown for
// too many confirmation codes requested for one user.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class LimitExceededException extends AmazonServiceException {

    public LimitExceededException(String message) {
        super(message);
    }
}
