// Stand-in for the AWS Mobile SDK's user session: the signed-in user's name and ID token, as the
// stand-in pool issues them on sign-in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

public class CognitoUserSession {
    private final String username;
    private final CognitoIdToken idToken;

    CognitoUserSession(String username, CognitoIdToken idToken) {
        this.username = username;
        this.idToken = idToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public String getUsername() {
        return username;
    }
}
