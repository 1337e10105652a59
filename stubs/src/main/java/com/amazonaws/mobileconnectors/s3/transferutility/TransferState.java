// Stand-in for the AWS Mobile SDK's S3 transfer states; the stand-in upload reports COMPLETED or
// FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
