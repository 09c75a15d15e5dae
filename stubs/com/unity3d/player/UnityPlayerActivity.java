package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's activity that hosts its player, which can't run here: a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
