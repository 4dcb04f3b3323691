// Stand-in for the AWS client configuration: keeps the settings it is given.
package com.amazonaws;

/**
 * Only stores the settings; unlike the AWS SDK, none of them is applied.
 */
public class ClientConfiguration {
    private int maxErrorRetry;
    private int connectionTimeout;
    private int socketTimeout;
    private Protocol protocol;

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }
}
