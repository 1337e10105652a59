// Stand-in for the AWS Mobile SDK's sign-in challenge continuation. The app only receives it in
// an empty callback, and the stand-in pool never sends a challenge, so it has no members.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface ChallengeContinuation {
}
