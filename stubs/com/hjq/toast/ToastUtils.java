// Stand-in for the hjq toast library's ToastUtils: shows messages as toasts in a custom view.
package com.hjq.toast;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static View view;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    /** The toast view; its TextView with id android.R.id.message gets the text. */
    public static void setView(View toastView) {
        view = toastView;
    }

    public static void setGravity(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    /** Shows text in the view set by setView, at the gravity set by setGravity (if any). */
    public static void show(CharSequence text) {
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        Toast toast = new Toast(view.getContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
