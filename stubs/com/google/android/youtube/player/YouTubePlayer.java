package com.google.android.youtube.player;

/**
 * Stand-in for com.google.android.youtube.player.YouTubePlayer: the player interface with the
 * listener interfaces the app implements.
 */
public interface YouTubePlayer {

	/**
	 * The library's player declares many more methods, such as play and pause.
	 */
	void cueVideo(String videoId);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	/**
	 * The library has many more reasons.
	 */
	enum ErrorReason {
		UNKNOWN
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlaylistEventListener {
		void onPrevious();

		void onNext();

		void onPlaylistEnded();
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}
}
