// Stand-in for the AWS Protocol enum.
package com.amazonaws;

public enum Protocol {
    HTTP,
    HTTPS
}
