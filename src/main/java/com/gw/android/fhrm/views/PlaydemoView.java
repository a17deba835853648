package com.gw.android.fhrm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gw.android.fhrm.utils.Listener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Playback of a stored recording: FHR and TOCO traces around the current playback time, which sits
 * on the centre line. One point covers 240 ms. Dragging the traces sideways seeks the player and
 * reports the new time to the notifyScrolledListener.
 */
public class PlaydemoView extends View {
    /** Milliseconds per point, as in CollectDetailActivity (index = time / 240). */
    static final int POINT_MS = 240;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels between neighbouring points (2 dp). */
    final float step;
    private Listener.TimeData[] datas;
    private MediaPlayer mediaPlayer;
    private notifyScrolledListener listener;
    /** Playback time on the centre line, in ms. */
    int time;
    private float downX;
    private int downTime;

    /** Told the playback time (ms) the user dragged the traces to. */
    public interface notifyScrolledListener {
        void notifyScrolled(int time);
    }

    public PlaydemoView(Context context) {
        this(context, null);
    }

    public PlaydemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaydemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        step = 2 * getResources().getDisplayMetrics().density;
    }

    public void setDatas(Listener.TimeData[] datas) {
        this.datas = datas;
        invalidate();
    }

    /** The player that a drag seeks; its duration bounds the drag. */
    public void setMediaPlay(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setNotifycrolledListener(notifyScrolledListener listener) {
        this.listener = listener;
    }

    /** Moves the traces to the playback time in ms; does not call the listener. */
    public void setTime(int time) {
        this.time = time;
        invalidate();
    }

    /** A drag of dx pixels moves the time back by dx / step points, within [0, duration]. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = time;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int duration = mediaPlayer != null ? mediaPlayer.getDuration()
                        : datas == null ? 0 : datas.length * POINT_MS;
                int t = downTime - Math.round((event.getX() - downX) / step * POINT_MS);
                t = Math.max(0, Math.min(duration, t));
                if (t != time) {
                    setTime(t);
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(t);
                    }
                    if (listener != null) {
                        listener.notifyScrolled(t);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cur = (float) time / POINT_MS;
        List<Listener.TimeData> pts = Collections.emptyList();
        float x0 = 0;
        if (datas != null) {
            int from = Math.max(0, (int) (cur - cx / step));
            int to = Math.min(datas.length, (int) (cur + cx / step) + 2);
            if (from < to) {
                pts = Arrays.asList(datas).subList(from, to);
                x0 = cx + (from - cur) * step;
            }
        }
        MonitorView.drawTraces(canvas, paint, pts, x0, step, getWidth(), getHeight());
        paint.setColor(0xFFFF9800);
        paint.setStrokeWidth(2);
        canvas.drawLine(cx, 0, cx, getHeight(), paint);
    }
}
