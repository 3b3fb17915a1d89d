package com.jalvibex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.jalvibex.library.capture.ScreenCapture;

/**
 * Asks the user's consent to the screen capture (the system's own dialog) and hands the answer
 * to ScreenCapture: a refusal records events only. Without a video to ask for, or when it is
 * closed before an answer, the capture is told so.
 */
public class RequestPermissionsActivity extends Activity {
    private static final String EXTRA_VIDEO = "video";
    private static final int REQUEST_CAPTURE = 1;

    private boolean answered;

    public static Intent getIntent(Activity activity, boolean checkHasVideo, boolean hasAudio) {
        return new Intent(activity, RequestPermissionsActivity.class).putExtra(EXTRA_VIDEO, checkHasVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        } else {
            answer(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        answer(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!answered && isFinishing()) {
            ScreenCapture.getInstance().handleActivityResult(RESULT_CANCELED, null, true);
        }
    }

    private void answer(int resultCode, Intent data) {
        answered = true;
        ScreenCapture.getInstance().handleActivityResult(resultCode, data, false);
        finish();
        overridePendingTransition(0, 0);
    }
}
