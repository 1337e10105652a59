// Stand-in for the AWS Mobile SDK's client-side failure (unchecked), written from this app's callers:
// the stand-in services throw it when a call cannot be made (no credentials, a failed delivery).
package com.amazonaws;

public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
