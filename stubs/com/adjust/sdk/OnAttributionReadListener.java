// Stand-in for the Adjust SDK (not served here): answers Adjust.getAttribution.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
