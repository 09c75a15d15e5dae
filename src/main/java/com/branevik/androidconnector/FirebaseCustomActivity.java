package com.branevik.androidconnector;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity that hosts Unity's player. MainActivity builds on it.
 */
public class FirebaseCustomActivity extends UnityPlayerActivity {

    /**
     * Raised by MainActivity while a recording start is under way, lowered when it ends.
     */
    boolean m_bStartRecord = false;
}
