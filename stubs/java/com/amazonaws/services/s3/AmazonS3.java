// Stand-in for the AWS S3 client interface (the calls the callers make).
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

public interface AmazonS3 {
    void setRegion(Region region);

    void setS3ClientOptions(S3ClientOptions clientOptions);

    void putObject(PutObjectRequest putObjectRequest);
}
