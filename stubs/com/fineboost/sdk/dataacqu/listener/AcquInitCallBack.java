// Stand-in for the Fineboost SDK (not served here): answer to YFDataAgent.init.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitFailed(String msg);

    void onInitSuccess();
}
