/*
 * Wraps UnitySendMessage so every event goes to one game object and one method.
 */
package com.alvelix.plugin.system;

import com.unity3d.player.UnityPlayer;

/**
 * Hands each event of the plug-in to the game. The game's "EventSystem" object reads the payload
 * "code|payload" in its onReceiveEvent method. Any thread may call it.
 */
public class EventSystem {

    private static EventSystem instance;

    /**
     * Synchronized so that two threads asking at the same time for the first instance still share
     * one.
     */
    public static synchronized EventSystem getInstance() {
        if (instance == null) {
            instance = new EventSystem();
        }
        return instance;
    }

    public void onReceiveEvent(int code, String payload) {
        // Code 288 with payload "true" goes out as "288|true". A payload that holds '|' is passed
        // on unchanged.
        UnityPlayer.UnitySendMessage("EventSystem", "onReceiveEvent", code + "|" + payload);
    }
}
