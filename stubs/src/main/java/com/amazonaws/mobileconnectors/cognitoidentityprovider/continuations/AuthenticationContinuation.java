// Stand-in for the AWS Mobile SDK's sign-in continuation: the app gives it the user's password
// and continues; the stand-in pool then checks the password and answers the handler.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface AuthenticationContinuation {

    void setAuthenticationDetails(AuthenticationDetails authenticationDetails);

    void continueTask();
}
