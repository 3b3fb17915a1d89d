/*
 * Lets the user edit a message passed in the "message" extra, keeps a live count of characters
 * left out of 140, and posts the text through LHTTwitter when the done button is clicked. onCreate
 * builds the client from the consumer and secret key resources and stores it in a field that
 * onDoneButtonClick later passes to updateStatusToTwitter. While the post runs, a progress dialog
 * is shown. On success the activity returns result code 5 and finishes; on error it shows the
 * message as a toast and stays open so the user can try again. A Flurry session is opened in
 * onStart and closed in onStop.
 */
package com.ralsavik.precisionlabs.mixtank.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.twitter.LHTTwitter;
import com.ralsavik.twitter.TwitterApp;

/**
 * PostToTwitter
 *
 * Displays a user interface for allowing the user to modify a tweet before it is posted to Twitter
 */
public class PostToTwitter extends Activity {

    /**
     * Set in onCreate, so the done button only works once onCreate has run.
     */
    private LHTTwitter twitter;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.post_to_twitter);

        twitter = new LHTTwitter(this,
                getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_secret_key));

        EditText messageEditText = (EditText) findViewById(R.id.post_to_twitter_message);
        messageEditText.setText(getIntent().getStringExtra("message"));
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the counter follows typing, pasting and deleting
                // alike.
                setNumberOfCharacters(s.toString().length());
            }
        });

        // The listener is attached after setText, so the first text never reached it; this call
        // fills in the counter once at start.
        setNumberOfCharacters(messageEditText.getText().toString().length());
    }

    private void setNumberOfCharacters(int characters) {

        TextView charactersLeftTextView = (TextView) findViewById(R.id.post_to_twitter_characters_left);
        // Remaining is 140 minus the length in Java chars and can go negative, e.g. 150 chars
        // shows -10.
        charactersLeftTextView.setText((140 - characters) + " " + getString(R.string.post_to_twitter_characters_left));
    }

    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void onDoneButtonClick(View view) {

        // Uses the clicked view's window token to close the keyboard before posting starts.
        hideSoftKeyboard(view);
        updateStatusToTwitter(twitter);
    }

    protected void updateStatusToTwitter(LHTTwitter twitter) {

        EditText messageEditText = (EditText) findViewById(R.id.post_to_twitter_message);
        String message = messageEditText.getText().toString();

        // Kept final so both callbacks below can dismiss the same dialog.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
        twitter.updateStatus(message, new TwitterApp.TwDialogListener() {
            @Override
            public void onError(String value) {
                Toast.makeText(PostToTwitter.this, value, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onComplete(String value) {

                dialog.dismiss();
                // The caller receives result code 5 in onActivityResult; SocialNetworksManager
                // also starts this screen with request code 5.
                setResult(5);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onEndSession in onStop, so each visible period of the screen is one session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
}
