/*
 * Builds a ConfirmationDialog on a Robolectric activity, sets its four texts and a listener that
 * records which button was pressed, and shows it. The texts are read back from the dialog's views,
 * then each button is clicked in turn, checking that either click dismisses the dialog and that
 * the listener gets one call per click, in click order.
 */
package com.jalvibex.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.jalvibex.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmationDialogTest {
    @Test
    public void showsItsTextsAndCallsBackEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        ConfirmationDialog dialog = new ConfirmationDialog(activity);
        dialog.setTitleText("Report a problem?");
        dialog.setDescriptionText("The last minute is sent.");
        dialog.setPositiveText("send");
        dialog.setNegativeText("later");
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                clicks.add("positive");
            }

            @Override
            public void onNegativeClick() {
                clicks.add("negative");
            }
        });
        dialog.show();

        assertEquals("Report a problem?", text(dialog, R.id.title));
        assertEquals("The last minute is sent.", text(dialog, R.id.description));
        // The buttons read back in upper case, so "send" shows as "SEND".
        assertEquals("SEND", text(dialog, R.id.positiveButton));
        assertEquals("LATER", text(dialog, R.id.negativeButton));

        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // Shown again because the positive click dismissed it.
        dialog.show();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("positive", "negative"), clicks);
    }

    /**
     * Casts to TextView, so each id given must name a TextView in the dialog's layout.
     */
    private static String text(ConfirmationDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
