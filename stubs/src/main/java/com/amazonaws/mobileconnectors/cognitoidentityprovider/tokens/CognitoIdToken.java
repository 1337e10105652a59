// Stand-in for the AWS Mobile SDK's ID token holder: keeps the JWT text the stand-in pool signed.
// The constructor is public because the pool lives in the parent package.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {
    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }
}
