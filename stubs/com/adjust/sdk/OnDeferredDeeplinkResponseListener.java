// Stand-in for the Adjust SDK (not served here): receives a deferred deep link; true lets the SDK open it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
