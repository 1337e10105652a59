// Stand-in for the AWS Mobile SDK's S3 delete request (bucket and key). The getters are read by
// the stand-in AmazonS3Client, which lives in another package.
package com.amazonaws.services.s3.model;

public class DeleteObjectRequest {
    private final String bucketName;
    private final String key;

    public DeleteObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
