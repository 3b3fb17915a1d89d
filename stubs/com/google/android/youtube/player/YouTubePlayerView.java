package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for com.google.android.youtube.player.YouTubePlayerView. It plays nothing: initialize
 * hands the listener a player at once, and cueing a video shows its id in the view.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider, YouTubePlayer {

	private final TextView videoText;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoText = new TextView(context);
		addView(videoText);
	}

	@Override
	public void initialize(String developerKey, OnInitializedListener listener) {
		listener.onInitializationSuccess(this, this, false);
	}

	@Override
	public void cueVideo(String videoId) {
		videoText.setText(videoId);
	}
}
