// Stand-in for the Fineboost SDK (not served here): DataUtil gives the data agent's cache (where
// "__did" is kept); null until YFDataAgent.init has been given a context.
package com.fineboost.sdk.dataacqu.utils;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.utils.CacheUtils;

public class DataUtil {
    public static CacheUtils getCache() {
        return YFDataAgent.cache();
    }
}
