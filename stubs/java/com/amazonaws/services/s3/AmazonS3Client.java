// Stand-in for the AWS S3 client: putObject copies the file to <java.io.tmpdir>/s3/<bucket>/<key>, and throws when it cannot.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Unlike the AWS client, credentials, configuration, region and options are only stored, and
 * nothing is sent over the network.
 */
public class AmazonS3Client implements AmazonS3 {
    private final CognitoCachingCredentialsProvider credentialsProvider;
    private final ClientConfiguration configuration;
    private Region region;
    private S3ClientOptions clientOptions;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
        this.configuration = configuration;
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }

    @Override
    public void setS3ClientOptions(S3ClientOptions clientOptions) {
        this.clientOptions = clientOptions;
    }

    // Unchecked, like the real client's AmazonClientException.
    @Override
    public void putObject(PutObjectRequest putObjectRequest) {
        File bucket = new File(new File(System.getProperty("java.io.tmpdir"), "s3"), putObjectRequest.getBucketName());
        File target = new File(bucket, putObjectRequest.getKey());
        try {
            target.getParentFile().mkdirs();
            Files.copy(putObjectRequest.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Unable to upload " + putObjectRequest.getFile(), e);
        }
    }
}
