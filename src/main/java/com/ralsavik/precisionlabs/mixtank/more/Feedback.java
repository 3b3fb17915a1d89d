/*
 * Collects name, e-mail, phone and comments and posts them as feedback to a web service.
 * onSubmitClick debounces taps. checkValidityOfData then requires a network connection, four
 * non-empty fields and a valid e-mail, and only after that does hitWebseerviceWithFormData send
 * the request. The web layer calls onSendFeedbackSuccess or onSendFeedbackFailure by name. On
 * success the JSON reply is parsed, and onSendFeedbackResponse shows either a thank-you dialog
 * that closes the screen or a failure alert. This screen sets no navigation bar header, so it
 * needs no "title" extra.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.ApiSendFeedbackModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

public class Feedback extends Activity {
    private ProgressDialog progressDialog;

    /**
     * Set on the first accepted submit tap and cleared by a delayed Runnable on the main thread;
     * while it is true, further taps are ignored.
     */
    private boolean buttonPressed = false;

    /**
     * Instantiates View Components.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        setTypeFaceOfViews();
    }

    private void setTypeFaceOfViews() {
        EditText editText = (EditText) findViewById(R.id.feedback_name);
        editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));

        editText = (EditText) findViewById(R.id.feedback_email);
        editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));

        editText = (EditText) findViewById(R.id.feedback_phone_no);
        editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));


        editText = (EditText) findViewById(R.id.feedback_comments);
        editText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));

    }

    /**
     * Handles View Click Events.
     */
    public void onSubmitClick(View view) {
        // Taps inside DOUBLE_TAPPING_DURATION after an accepted tap return here without validating
        // or sending anything.
        if (buttonPressed) {
            return;
        }

        buttonPressed = true;

        Handler handler = new Handler();

        // The reset depends only on time: once the delay passes, another tap is accepted even if
        // the first request has not answered.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                buttonPressed = false;
            }
        }, SharedMethod.DOUBLE_TAPPING_DURATION);

        // checkValidityOfData shows its own alerts, so a false result needs no further handling
        // here.
        if (checkValidityOfData()) {
            hitWebseerviceWithFormData();
        }
    }


    // Hit webserice with form data filled.
    private void hitWebseerviceWithFormData() {
        // Keys come from the FEEDBACK tag constants. Values are the raw, untrimmed field text, and
        // the phone number is sent as typed with no format check.
        HashMap<String, Object> hashMap = new HashMap<>();
        EditText editText = findViewById(R.id.feedback_name);
        String value = editText.getText().toString();
        hashMap.put(precisionServiceResponse.FEEDBACK.userName.getTag(), value);
        editText = findViewById(R.id.feedback_email);
        value = editText.getText().toString();
        hashMap.put(precisionServiceResponse.FEEDBACK.userEmailId.getTag(), value);
        editText = findViewById(R.id.feedback_phone_no);
        value = editText.getText().toString();
        hashMap.put(precisionServiceResponse.FEEDBACK.phoneNo.getTag(), value);
        editText = findViewById(R.id.feedback_comments);
        value = editText.getText().toString();
        hashMap.put(precisionServiceResponse.FEEDBACK.comment.getTag(), value);

        hashMap.put("key", "YOUR_API_KEY");

        // The handlers are named by string and must match onSendFeedbackSuccess and
        // onSendFeedbackFailure. This request goes to the URL only; no cached answer is used.
        SharedMethod.makeCallToWebService(this, this,
                "onSendFeedbackSuccess",
                "onSendFeedbackFailure", hashMap, RequestData.RequestType.REQUEST_TYPE_POST,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "sendemailtoclient.php", true);

    }

    public void onSendFeedbackSuccess(RequestData param) {

        // The response body is turned into a string and parsed as JSON into ApiSendFeedbackModel
        // before the shared result check.
        String jsonString = param.responseData.toString();

        ApiSendFeedbackModel result = SharedMethod.parseResponseData(jsonString,
                ApiSendFeedbackModel.class);
        onSendFeedbackResponse(result);
    }

    /**
     * Shows the same text and title as a negative reply, and the screen stays open so the user can
     * submit again.
     */
    public void onSendFeedbackFailure(RequestData param) {
        SharedMethod.showAlert(this,
                getString(R.string.feedback_popup_request_fail_text),
                getString(R.string.alert_text), 0);
    }

    /**
     * Only the first response entry decides the outcome. A true flag shows the thank-you dialog; a
     * false flag, an empty list or a null list shows the failure alert.
     */
    public void onSendFeedbackResponse(ApiSendFeedbackModel apiSendFeedbackModel) {

        if (apiSendFeedbackModel.response != null
                && apiSendFeedbackModel.response.size() > 0) {
            if (apiSendFeedbackModel.response.get(0).success) {
                showAlert();

            } else {
                SharedMethod.showAlert(
                        this,
                        getString(R.string.feedback_popup_request_fail_text),
                        getString(R.string.alert_text), 0);
            }
        } else {
            SharedMethod.showAlert(this,
                    getString(R.string.feedback_popup_request_fail_text),
                    getString(R.string.alert_text), 0);
        }

    }

    private void toggleLoader(boolean showLoader) {
        if (showLoader) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Non-cancelable, so only OK closes it; OK dismisses the dialog and finishes the activity.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.feedback_popup_thank_you_text);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_alert_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert = builder.show();
        // Looked up after show() because the message view only exists once the dialog is shown.
        TextView messageText = alert
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    // Checks connectivity, that all the fields are filled and the e-mail format.
    private boolean checkValidityOfData() {
        // Stops at the first problem, in this order: connectivity, then empty fields, then e-mail
        // format, each with its own alert.
        if (AppUtility.isInternetAvailable(this)) {
            if (allDataFilled()) {
                String emailString = ((EditText) findViewById(R.id.feedback_email))
                        .getText().toString();

                if (Utility.isEmailValid(emailString)) {
                    return true;
                } else {
                    SharedMethod.showAlert(this, getResources().getString(
                            R.string.feedback_popup_invalid_email), null, 0);
                }
            } else {
                SharedMethod.showAlert(this, getResources().getString(
                        R.string.feedback_popup_incomplete_form), null, 0);
            }
        } else {
            // Only this alert carries the alert_text title; the empty-field and e-mail alerts pass
            // null as the title.
            SharedMethod.showAlert(this, getResources().getString(
                    R.string.no_internet_connection), getString(R.string.alert_text), 0);
        }

        return false;
    }

    /**
     * All four fields are required, comments and phone included. A value counts as empty only when
     * its text equals "" exactly, so spaces pass.
     */
    private boolean allDataFilled() {

        EditText editText = findViewById(R.id.feedback_name);
        boolean isField1Empty = editText.getText().toString().equals("") ? true
                : false;
        editText = findViewById(R.id.feedback_comments);
        boolean isField2Empty = editText.getText().toString()
                .equals("") ? true
                : false;
        editText = findViewById(R.id.feedback_email);
        boolean isField3Empty = editText.getText().toString().equals("") ? true
                : false;
        editText = findViewById(R.id.feedback_phone_no);
        boolean isField4Empty = editText.getText().toString()
                .equals("") ? true
                : false;
        return !(isField1Empty || isField2Empty || isField3Empty || isField4Empty);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session with the key from resources; onStop ends it, so each visible
        // period is one session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
