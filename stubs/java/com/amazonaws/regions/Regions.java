// Stand-in for the AWS Regions enum (the region the callers name).
package com.amazonaws.regions;

public enum Regions {
    AP_SOUTHEAST_1
}
