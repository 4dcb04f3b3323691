// Stand-in for the AWS S3 PutObjectRequest: bucket, key and local file.
package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * Unlike the AWS class, this carries no metadata, ACL or stream.
 */
public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final File file;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
