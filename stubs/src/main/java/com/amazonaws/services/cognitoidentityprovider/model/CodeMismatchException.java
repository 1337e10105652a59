// Stand-in for the AWS Mobile SDK's Cognito user pool CodeMismatchException, thrown for
// a confirmation code that was never the user's.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class CodeMismatchException extends AmazonServiceException {

    public CodeMismatchException(String message) {
        super(message);
    }
}
