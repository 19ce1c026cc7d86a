// Stand-in for the Adjust SDK (not served here): answers Adjust.getAdid with this install's adid.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
