package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity. Unity is a whole engine and is not rebuilt here: this is a
 * plain Activity, so that Invoker, the game's main activity, can be launched and run.
 */
public class UnityPlayerActivity extends Activity {
}
