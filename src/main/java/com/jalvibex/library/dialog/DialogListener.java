package com.jalvibex.library.dialog;

/**
 * Told which button of a ConfirmationDialog was tapped, after the dialog is dismissed.
 */
public interface DialogListener {
    void onPositiveClick();

    void onNegativeClick();
}
