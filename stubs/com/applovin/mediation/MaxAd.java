// Stand-in for the AppLovin MAX SDK (not served here): an ad the stand-in network filled, with the
// ad unit, format and revenue (the bid set for the unit) that callers read.
package com.applovin.mediation;

public class MaxAd {
    /** The network every stand-in fill comes from. */
    public static final String NETWORK_NAME = "StandIn";

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    /** The revenue is the bid itself, so it is exact. */
    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /** No show call of this program names a placement. */
    public String getPlacement() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", revenue=" + revenue
                + ", network=" + NETWORK_NAME + "}";
    }
}
