// Stand-in for the AWS S3 client options and their builder.
package com.amazonaws.services.s3;

/**
 * Keeps only the accelerate flag, which nothing reads; unlike AWS, it changes no endpoint.
 */
public class S3ClientOptions {
    private final boolean accelerateModeEnabled;

    private S3ClientOptions(boolean accelerateModeEnabled) {
        this.accelerateModeEnabled = accelerateModeEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean accelerateModeEnabled;

        public Builder setAccelerateModeEnabled(boolean accelerateModeEnabled) {
            this.accelerateModeEnabled = accelerateModeEnabled;
            return this;
        }

        public S3ClientOptions build() {
            return new S3ClientOptions(accelerateModeEnabled);
        }
    }
}
