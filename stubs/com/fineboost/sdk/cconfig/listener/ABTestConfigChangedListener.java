// Stand-in for the Fineboost SDK (not served here): told when YFRemoteConfig has activated the AB-test
// values.
package com.fineboost.sdk.cconfig.listener;

public interface ABTestConfigChangedListener {
    void onActiveComplete();
}
