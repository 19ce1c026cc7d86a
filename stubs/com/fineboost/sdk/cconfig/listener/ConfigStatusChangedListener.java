// Stand-in for the Fineboost SDK (not served here): told when YFRemoteConfig has fetched and when it
// has activated the online parameters.
package com.fineboost.sdk.cconfig.listener;

public interface ConfigStatusChangedListener {
    void onActiveComplete();

    void onFetchComplete();
}
