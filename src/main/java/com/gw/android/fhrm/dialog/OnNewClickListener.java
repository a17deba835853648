package com.gw.android.fhrm.dialog;

/**
 * Receives the clicks of CustomAlertDialog's two buttons.
 */
public interface OnNewClickListener {
    void onLeftClick();

    void onRightClick();
}
