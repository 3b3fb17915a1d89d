package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (a Google download, not served):
 * com.google.android.youtube.player.YouTubeBaseActivity, the activity that hosts a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
