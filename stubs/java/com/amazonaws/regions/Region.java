// Stand-in for the AWS Region.
package com.amazonaws.regions;

public class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    /**
     * Unlike the AWS SDK, this carries no endpoint data.
     */
    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }
}
