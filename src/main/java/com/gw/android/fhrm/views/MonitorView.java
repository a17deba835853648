package com.gw.android.fhrm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gw.android.fhrm.utils.Listener;

import java.util.LinkedList;
import java.util.List;

/**
 * Live traces of a monitoring session: fetal heart rate (50..210 bpm) above, TOCO (0..100) below
 * and fetal movement marks between them, for the newest points that fit the width.
 */
public class MonitorView extends View {
    private static final int GRID = 0xFFDDDDDD, FHR = 0xFFE53935, TOCO = 0xFF1E88E5, MARK = 0xFF43A047;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels between neighbouring points (2 dp). */
    final float step;
    private LinkedList<Listener.TimeData> dataList = new LinkedList<>();

    public MonitorView(Context context) {
        this(context, null);
    }

    public MonitorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        step = 2 * getResources().getDisplayMetrics().density;
    }

    /** From now on draws this list and appends to it. */
    public void setDataList(LinkedList<Listener.TimeData> dataList) {
        this.dataList = dataList;
        postInvalidate();
    }

    /** Appends a point and redraws; safe to call from any thread. */
    public void addBeat(Listener.TimeData data) {
        synchronized (dataList) {
            dataList.add(data);
        }
        postInvalidate();
    }

    /** Marks an automatic fetal movement at the newest point by setting its beatZd to 1. */
    public void addAutoBeat() {
        synchronized (dataList) {
            if (!dataList.isEmpty()) {
                dataList.getLast().beatZd = 1;
            }
        }
        postInvalidate();
    }

    /** Empties the list. */
    public void clear() {
        synchronized (dataList) {
            dataList.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (dataList) {
            int size = dataList.size();
            int from = Math.max(0, size - (int) (getWidth() / step) - 1);
            drawTraces(canvas, paint, dataList.subList(from, size), 0, step, getWidth(), getHeight());
        }
    }

    /**
     * Draws the grid and the FHR and TOCO traces of pts, the first point at x0 and each next one
     * step further right, with a mark under each point carrying a movement (beatZd or beatBd).
     * A heart rate outside 50..210 (no signal) leaves a gap. Also used by PlaydemoView.
     */
    static void drawTraces(Canvas c, Paint p, List<Listener.TimeData> pts, float x0, float step, int w, int h) {
        float fh = h * 0.65f, tt = h * 0.72f, fy = fh / 160, ty = (h - tt) / 100;
        p.setStrokeWidth(1);
        p.setColor(GRID);
        for (int v = 50; v <= 210; v += 20) {
            c.drawLine(0, fy * (210 - v), w, fy * (210 - v), p);
        }
        for (int v = 0; v <= 100; v += 25) {
            c.drawLine(0, h - ty * v, w, h - ty * v, p);
        }
        Listener.TimeData prev = null;
        float x = x0;
        for (Listener.TimeData d : pts) {
            p.setStrokeWidth(2);
            if (prev != null) {
                if (prev.heartRate >= 50 && prev.heartRate <= 210 && d.heartRate >= 50 && d.heartRate <= 210) {
                    p.setColor(FHR);
                    c.drawLine(x - step, fy * (210 - prev.heartRate), x, fy * (210 - d.heartRate), p);
                }
                p.setColor(TOCO);
                c.drawLine(x - step, h - ty * Math.min(100, Math.max(0, prev.tocoWave)),
                        x, h - ty * Math.min(100, Math.max(0, d.tocoWave)), p);
            }
            if (d.beatZd == 1 || d.beatBd == 1) {
                p.setColor(MARK);
                p.setStrokeWidth(4);
                c.drawLine(x, fh, x, tt, p);
            }
            prev = d;
            x += step;
        }
    }
}
