package com.gw.android.fhrm.views.WhileView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel control: shows VISIBLE rows of its adapter's items with the current item in the middle,
 * padded with empty items before the first and after the last. A vertical drag scrolls item by
 * item; a tap reports the item under the finger.
 */
public class WheelView extends LinearLayout {
    /** Rows shown; the current item is the middle one. */
    static final int VISIBLE = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private final int touchSlop;
    private WheelViewAdapter adapter;
    private int currentItem;
    private float downY;
    private int downItem;
    private boolean scrolling;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(0xFF888888);
    }

    /** Shows this adapter's items and follows its data set changes. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /** Makes index the current item and tells the changed listeners; indexes out of range are ignored. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Replaces the rows with the views of the items around the current one. When the adapter now
     * has fewer items, the current item moves to the last one and the changed listeners are told.
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        int old = currentItem;
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        for (int i = currentItem - VISIBLE / 2; i <= currentItem + VISIBLE / 2; i++) {
            View row = i >= 0 && i < count ? adapter.getItem(i, null, this) : adapter.getEmptyItem(null, this);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (old != currentItem) {
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    /** Rows are not touched themselves: the wheel handles every touch. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downItem = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling && adapter != null) {
                    // Dragging down by one row height brings the previous item to the middle.
                    int rows = Math.round((y - downY) / Math.max(1, getHeight() / VISIBLE));
                    setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, downItem - rows)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View row = getChildAt(i);
                        int index = currentItem - VISIBLE / 2 + i;
                        if (y >= row.getTop() && y < row.getBottom() && index >= 0 && index < adapter.getItemsCount()) {
                            for (OnWheelClickedListener l : clickingListeners) {
                                l.onItemClicked(this, index);
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Draws lines above and below the middle (current) row. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View centre = getChildAt(VISIBLE / 2);
        if (centre != null) {
            canvas.drawLine(0, centre.getTop(), getWidth(), centre.getTop(), paint);
            canvas.drawLine(0, centre.getBottom(), getWidth(), centre.getBottom(), paint);
        }
    }
}
