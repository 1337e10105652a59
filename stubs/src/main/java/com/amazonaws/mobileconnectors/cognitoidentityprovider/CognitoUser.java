// Stand-in for the AWS Mobile SDK's Cognito user, written from this app's callers: sign-up
// confirmation, code resend, sign-in, details and password change against the stand-in pool's
// UserStore. The *InBackground calls answer on the main thread after they have returned;
// changePassword answers on the calling thread before it returns.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;

/**
 * Runs each user operation against UserStore straight away on the calling thread and only posts
 * the handler's answer through the pool to the main looper, so no callback fires until that looper
 * is idled. getSessionInBackground first posts the request for the password, and its success
 * records the user as the pool's current user, which getDetailsInBackground and changePassword
 * then require.
 */
public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public void confirmSignUpInBackground(final String confirmationCode, boolean forcedAliasCreation,
                                          final GenericHandler callback) {
        try {
            UserStore.confirmSignUp(userId, confirmationCode);
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        } catch (final RuntimeException e) {
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    public void resendConfirmationCodeInBackground(final VerificationHandler callback) {
        try {
            final CognitoUserCodeDeliveryDetails delivery = UserStore.resendCode(userId);
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(delivery);
                }
            });
        } catch (final RuntimeException e) {
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    /**
     * Asks the handler for the password through getAuthenticationDetails; continueTask checks it
     * and answers onSuccess (the user becomes the pool's current user) or onFailure.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        final AuthenticationContinuation continuation = new AuthenticationContinuation() {
            private AuthenticationDetails details;

            @Override
            public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
                details = authenticationDetails;
            }

            @Override
            public void continueTask() {
                final String username = details != null && details.getUserId() != null
                        ? details.getUserId() : userId;
                try {
                    String jwt = UserStore.signIn(username, details != null ? details.getPassword() : null);
                    final CognitoUserSession session = new CognitoUserSession(username, new CognitoIdToken(jwt));
                    pool.post(new Runnable() {
                        @Override
                        public void run() {
                            pool.setCurrentUsername(username);
                            callback.onSuccess(session, null);
                        }
                    });
                } catch (final RuntimeException e) {
                    pool.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        };
        pool.post(new Runnable() {
            @Override
            public void run() {
                callback.getAuthenticationDetails(continuation, userId);
            }
        });
    }

    /** Needs this user signed in through the pool. */
    public void getDetailsInBackground(final GetDetailsHandler callback) {
        try {
            checkSignedIn();
            final CognitoUserDetails details = new CognitoUserDetails(
                    new CognitoUserAttributes(UserStore.attributes(userId)));
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(details);
                }
            });
        } catch (final RuntimeException e) {
            pool.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    /** Synchronous: the handler is called on this thread. Needs this user signed in. */
    public void changePassword(String oldUserPassword, String newUserPassword, GenericHandler callback) {
        try {
            checkSignedIn();
            UserStore.changePassword(userId, oldUserPassword, newUserPassword);
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess();
    }

    private void checkSignedIn() {
        if (userId == null || !userId.equals(pool.getCurrentUsername())) {
            throw new NotAuthorizedException("User is not signed in.");
        }
    }
}
