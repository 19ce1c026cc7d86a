// Stand-in for the Adjust SDK (not served here): told when this install's attribution is new or changed.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
