/*
 * A styled dialog with a title, a description, and positive and negative buttons. Clicking either
 * button dismisses the dialog and then notifies the DialogListener, if one is set.
 */
package com.jalvibex.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.jalvibex.library.R;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.gui.ViewUtils;

public class ConfirmationDialog extends Dialog {
    private TextView titleView;
    private TextView descriptionView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    private DialogListener listener;

    public ConfirmationDialog(Context context) {
        super(context, R.style.JalvibexConfirmationDialog);
        setContentView(R.layout.jalvibex_standard_dialog);
        // bindViews runs from the constructor after this class's click listener fields are
        // initialized; a subclass override runs before the subclass's own field initializers.
        bindViews();
    }

    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        positiveButton = (TextView) findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(positiveClickListener);

        negativeButton = (TextView) findViewById(R.id.negativeButton);
        // A layout may lack the negative button, so its listener is only attached when
        // findViewById finds it.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(negativeClickListener);
        }

        // The padding change applies only below API 21 (Lollipop), using 5dp converted to pixels
        // for the current screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View contentContainer = findViewById(R.id.contentContainer);
            int topBottomPadding = ViewUtils.dipsToPixels(getContext(), 5);
            contentContainer.setPadding(
                    contentContainer.getPaddingLeft(),
                    contentContainer.getPaddingTop(),
                    topBottomPadding,
                    topBottomPadding);
        }
    }

    /**
     * Overrides Dialog.setTitle so the string resource goes into the layout's title view; super is
     * not called, so the window title is left as it is.
     */
    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setDescriptionText(String message) {
        descriptionView.setText(message);
    }

    public void setPositiveText(String text) {
        // Button labels are passed through StringUtils.toUpperCase with the dialog's context
        // before display.
        positiveButton.setText(StringUtils.toUpperCase(getContext(), text));
    }

    public void setNegativeText(String text) {
        negativeButton.setText(StringUtils.toUpperCase(getContext(), text));
    }

    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the listener is called; with no listener a click only
            // dismisses.
            dismiss();
            if (listener != null) {
                listener.onNegativeClick();
            }
        }
    };

    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onPositiveClick();
            }
        }
    };

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
