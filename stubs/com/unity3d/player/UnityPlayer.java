package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer (host engine, not served by any registry): the host
 * sets the activity that the game runs in before it creates a plug-in.
 */
public class UnityPlayer {

    public static Activity currentActivity;
}
