/*
 * Plays one YouTube video chosen by the launching intent. onCreate reads the video link, title and
 * description from the intent extras, takes the video id from the link, sets the header and starts
 * the player view with this activity as the initialization listener. When initialization succeeds,
 * the video is cued without autoplay and the title and description are shown. If initialization
 * fails with a recoverable error, the library's recovery dialog opens, and its result brings
 * control back to onActivityResult, which runs initialization again.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;

import java.util.Locale;

public class YoutubeVideoPlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * The request code used when invoking sub-activities.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 10;
    /**
     * Holds the value of the link's "v" query parameter. It is null when the link has no such
     * parameter, and then onInitializationSuccess cues nothing and leaves the text views
     * untouched.
     */
    String videoID;
    String title, description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_player);

        Bundle bundle = getIntent().getExtras();
        // For example, a link ending in watch?v=abc123 gives "abc123". The title and description
        // must be read before setNavigationBarText runs, because that method upper-cases the
        // title.
        videoID = Uri.parse(bundle.getString(precisionServiceResponse.VIDEOS.media$player.getTag())).getQueryParameter("v");
        title = bundle.getString(precisionServiceResponse.VIDEOS.media$title.getTag());
        description = bundle.getString(precisionServiceResponse.VIDEOS.media$description.getTag());

        setNavigationBarText();
        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        // Initializing video player with developer key
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

    }

    private void setNavigationBarText()
    {
        NavigationBarControl nb = (NavigationBarControl) findViewById(R.id.video_layout_navbar);
        // Locale.US makes the upper-casing give the same letters whatever language the device
        // uses.
        nb.setHeaderText(title.toUpperCase(Locale.US));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors open the library's dialog under RECOVERY_DIALOG_REQUEST, so its
        // result returns to onActivityResult and initialization is retried. Any other error only
        // shows a long toast with the error's name.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("YouTube Error (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the video is cued and the text is filled only
        // for a fresh player.
        if (!wasRestored) {
            if (videoID != null) {
                player.cueVideo(videoID);
                setTitleAndDescription();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried for this request code whatever the result code is. Results
        // with other request codes are not acted on.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The layout's player view acts as the provider, so the retry initializes the same view
        // that onCreate used.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    private class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
        }
    }

    private class PlaybackListener implements YouTubePlayer.PlaybackEventListener {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

        }
    }

    private class PlayListListener implements YouTubePlayer.PlaylistEventListener {
        @Override
        public void onPrevious() {

        }

        @Override
        public void onNext() {

        }

        @Override
        public void onPlaylistEnded() {

        }
    }

    private class FullScreenListener implements YouTubePlayer.OnFullscreenListener {

        @Override
        public void onFullscreen(boolean b) {

        }
    }

    private void setTitleAndDescription()
    {
        TextView titleTextView = (TextView)findViewById(R.id.title_text_view);
        TextView descriptionTextView = (TextView)findViewById(R.id.description_text_view);

        titleTextView.setText(title);
        descriptionTextView.setText(description);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
