// Stand-in for Firebase's app object (not served here): initializeApp keeps the application context as the
// default app, which Remote Config and Messaging need, as the real SDK does. Logs under the tag "FirebaseApp".
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A second call throws here, whereas the SDK's initializeApp(Context) gives back the
        // existing default app.
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultApp = new FirebaseApp(app);
        Log.i(TAG, "initializeApp " + app.getPackageName());
        return defaultApp;
    }

    /** The default app; like the SDK, throws when initializeApp has not run in this process. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
