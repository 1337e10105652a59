// Stand-in for the AWS Mobile SDK's MFA continuation, with the members the app's MFA code calls.
// The stand-in pool never asks for an MFA code, so nothing implements it.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

public interface MultiFactorAuthenticationContinuation {

    CognitoUserCodeDeliveryDetails getParameters();

    void setMfaCode(String mfaCode);

    void continueTask();
}
