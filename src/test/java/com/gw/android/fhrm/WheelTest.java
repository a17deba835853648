/*
 * Tests WheelView with a small adapter whose item count n can change and whose observers are held
 * in obs, so a test can announce a data change. Every listener appends a short code to log: c plus
 * the old and new index for a change, k plus the index for a tap, and s and f for scroll start and
 * finish. Each test then compares the whole sequence. The wheel is laid out 100 by 500 pixels, and
 * touches are sent at x 50.
 */
package com.gw.android.fhrm;

import static android.view.MotionEvent.*;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.database.*;
import android.view.*;
import android.widget.TextView;
import com.gw.android.fhrm.app.Main.UI.CommWebViewActivity;
import com.gw.android.fhrm.views.WhileView.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    StringBuilder log = new StringBuilder();
    int n = 10;
    DataSetObservable obs = new DataSetObservable();
    WheelView w;

    @Before
    public void setUp() {
        w = new WheelView(Robolectric.buildActivity(CommWebViewActivity.class).setup().get());
        w.setViewAdapter(new WheelViewAdapter() {
            public int getItemsCount() { return n; }
            public View getEmptyItem(View c, ViewGroup p) { return new TextView(p.getContext()); }
            public View getItem(int i, View c, ViewGroup p) {
                TextView t = new TextView(p.getContext());
                t.setText("i" + i);
                return t;
            }
            public void registerDataSetObserver(DataSetObserver o) { obs.registerObserver(o); }
            public void unregisterDataSetObserver(DataSetObserver o) { obs.unregisterObserver(o); }
        });
        w.addChangingListener((x, o, v) -> log.append("c" + o + v));
        w.addClickingListener((x, i) -> log.append("k" + i));
        w.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView x) { log.append("s"); }
            public void onScrollingFinished(WheelView x) { log.append("f"); }
        });
        w.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(500, EXACTLY));
        w.layout(0, 0, 100, 500);
    }

    /** shows the adapter's items; a tap reports its item; a drag reports start, the change and end. */
    @Test
    public void wheel() {
        // A tap at y 350 reports item 1; dragging up 190 pixels, from 250 to 60, scrolls from item
        // 0 to 2, giving k1, s, c02, f.
        assertEquals("i0", mid());
        touch(ACTION_DOWN, 350);
        touch(ACTION_UP, 350);
        drag(250, 60);
        assertEquals("k1sc02f", log.toString());
        assertEquals("i2", mid());
    }

    /** Out-of-range items are ignored, drags stop at the ends, a shrinking adapter moves the current item and says so. */
    @Test
    public void wheelRules() {
        // With ten items, -1 and 10 are out of range and log nothing. Dragging down from item 0
        // only logs sf, and dragging far up stops at item 9 (sc09f). Shrinking to three items then
        // moves 9 to 2 (c92).
        w.setCurrentItem(-1);
        w.setCurrentItem(10);
        drag(250, 450);
        drag(250, -1000);
        n = 3;
        obs.notifyChanged();
        assertEquals("sfsc09fc92", log.toString());
        assertEquals("i2", mid());
    }

    private void drag(float from, float to) {
        touch(ACTION_DOWN, from);
        touch(ACTION_MOVE, to);
        touch(ACTION_UP, to);
    }

    private void touch(int action, float y) {
        w.dispatchTouchEvent(obtain(0, 0, action, 50, y, 0));
    }

    /**
     * The third child is the row the assertions treat as the middle, showing i0 before any move.
     */
    private String mid() {
        return ((TextView) w.getChildAt(2)).getText().toString();
    }
}
