/*
 * A lazily created singleton whose init takes a Context and does nothing with it.
 */
package com.alvelix.plugin.customize.google;

import android.content.Context;

/**
 * Google sign-in. This version of the plug-in signs in through Play Games (PGSMgr) only:
 * DexApplication starts this manager, and there is nothing more to start.
 */
public class GoogleSignInMgr {

    private static GoogleSignInMgr instance;

    public static GoogleSignInMgr getInstance() {
        if (instance == null) {
            instance = new GoogleSignInMgr();
        }
        return instance;
    }

    /**
     * Empty: calling it has no effect, so it may be called any number of times.
     */
    public void init(Context context) {
    }
}
