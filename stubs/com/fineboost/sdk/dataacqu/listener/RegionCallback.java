// Stand-in for the Fineboost SDK (not served here): answer to YFDataAgent.getRegion (a country code).
package com.fineboost.sdk.dataacqu.listener;

public interface RegionCallback {
    void onRegFailed(String msg);

    void onRegSuccess(String region);
}
