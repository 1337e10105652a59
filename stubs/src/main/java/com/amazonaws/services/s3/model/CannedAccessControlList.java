// Stand-in for the AWS Mobile SDK's S3 canned ACL names; the stand-in buckets are plain folders
// and ignore them.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    Private,
    PublicRead
}
