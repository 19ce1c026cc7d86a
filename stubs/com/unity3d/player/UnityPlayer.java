// Stand-in for the Unity engine's player view (the engine is not part of this build): a plain
// FrameLayout that the game would draw in, and the message channel to the game's C# objects.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** The engine hands the message to the named GameObject's method; here it is logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
