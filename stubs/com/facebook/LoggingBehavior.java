// Stand-in for the Facebook SDK (not served here): a kind of SDK logging that can be switched on.
package com.facebook;

public enum LoggingBehavior {
    /**
     * Only APP_EVENTS exists here; the SDK defines more behaviors.
     */
    APP_EVENTS
}
