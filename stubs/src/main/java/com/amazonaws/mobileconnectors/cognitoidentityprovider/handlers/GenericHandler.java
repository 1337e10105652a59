// Stand-in for the AWS Mobile SDK's Cognito callback for calls with no result (sign-up
// confirmation, password change).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

public interface GenericHandler {

    void onSuccess();

    void onFailure(Exception exception);
}
