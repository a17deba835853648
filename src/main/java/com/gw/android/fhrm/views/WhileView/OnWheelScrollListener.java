package com.gw.android.fhrm.views.WhileView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the WheelView starts scrolling.
 * The onScrollingFinished() method is called when the WheelView ends scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
