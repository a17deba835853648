/*
 * Launches the launcher screen and prints every visible, non-empty text on its first screen. It
 * reads the agreement dialog's window if that dialog is showing, otherwise the activity's own
 * window.
 */
package com.gw.android.fhrm;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gw.android.fhrm.app.Main.UI.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the launcher activity and prints the texts that its first
 * screen shows. Not a test (surefire's default patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first; an invisible or gone view hides its whole subtree, and any
     * TextView subclass, such as a button, also prints its text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
