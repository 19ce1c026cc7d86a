// Stand-in for the Fineboost SDK (not served here): answer to YFGameCode.query.
package com.fineboost.gameops;

public interface GCQueryListener {
    void onCompleted(GameCode gameCode);

    void onFailed(int code, String msg);
}
