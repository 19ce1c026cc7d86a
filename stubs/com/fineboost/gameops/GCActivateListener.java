// Stand-in for the Fineboost SDK (not served here): answer to YFGameCode.activate.
package com.fineboost.gameops;

public interface GCActivateListener {
    void onCompleted(String cdkey);

    void onError(String cdkey, int errorCode, String errorMsg);
}
