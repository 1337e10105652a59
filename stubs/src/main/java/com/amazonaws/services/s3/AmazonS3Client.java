// Stand-in for the AWS Mobile SDK's S3 client, written from this app's callers: the buckets are
// folders under <standin.s3> (system property, default "target/s3"), one per bucket, and an
// object is the file <standin.s3>/<bucket>/<key>.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.DeleteObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AmazonS3Client {

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    /** Deleting an object that does not exist is not an error, as in S3. */
    public void deleteObject(DeleteObjectRequest deleteObjectRequest) {
        File object = objectFile(deleteObjectRequest.getBucketName(), deleteObjectRequest.getKey());
        try {
            Files.deleteIfExists(object.toPath());
        } catch (IOException e) {
            throw new AmazonClientException("Could not delete " + object, e);
        }
    }

    /** The file that holds an object; the transfer stand-in writes uploads there. */
    public static File objectFile(String bucket, String key) {
        return new File(new File(System.getProperty("standin.s3", "target/s3"), bucket), key);
    }
}
