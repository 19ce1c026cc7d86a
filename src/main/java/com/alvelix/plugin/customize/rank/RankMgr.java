/*
 * A lazily created singleton whose application hook is empty.
 */
package com.alvelix.plugin.customize.rank;

import android.app.Application;

/**
 * Rankings. This version of the plug-in has no ranking feature: DexApplication starts this
 * manager, and there is nothing more to start.
 */
public class RankMgr {

    private static RankMgr instance;

    public static RankMgr getInstance() {
        if (instance == null) {
            instance = new RankMgr();
        }
        return instance;
    }

    /**
     * Does nothing with the Application it is given, so any number of calls changes nothing.
     */
    public void ApplicationonCreate(Application application) {
    }
}
