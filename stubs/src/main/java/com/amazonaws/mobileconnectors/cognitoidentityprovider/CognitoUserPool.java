// Stand-in for the AWS Mobile SDK's Cognito user pool, written from this app's callers. Users live
// in the process-wide UserStore (seeded from <standin.data>/users.json); nothing leaves the
// process. Handlers run on the main thread after the call has returned.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

import java.util.Map;

public class CognitoUserPool {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The user who last signed in through this pool; null before any sign-in. */
    private volatile String currentUsername;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
                           ClientConfiguration clientConfiguration) {
    }

    public void signUpInBackground(final String userId, final String password,
                                   final CognitoUserAttributes userAttributes,
                                   final Map<String, String> validationData,
                                   final SignUpHandler callback) {
        final CognitoUser user = getUser(userId);
        try {
            final CognitoUserCodeDeliveryDetails delivery = UserStore.signUp(userId, password,
                    userAttributes != null ? userAttributes.getAttributes() : null);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(user, false, delivery);
                }
            });
        } catch (final RuntimeException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /** The last signed-in user, or a user with no name when nobody has signed in. */
    public CognitoUser getUser() {
        return new CognitoUser(this, currentUsername);
    }

    public CognitoUser getCurrentUser() {
        return getUser();
    }

    String getCurrentUsername() {
        return currentUsername;
    }

    void setCurrentUsername(String username) {
        currentUsername = username;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
