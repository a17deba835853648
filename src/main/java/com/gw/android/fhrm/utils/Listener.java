package com.gw.android.fhrm.utils;

import java.util.LinkedList;

/**
 * Keeps the points of a monitoring session and formats times for display.
 */
public class Listener {

    private LinkedList<TimeData> beats = new LinkedList<>();

    public Listener() {
    }

    public synchronized void addBeat(TimeData data) {
        beats.add(data);
    }

    /**
     * @param seconds whole seconds
     * @return the time as "mm:ss"
     */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One point of the traces: heart rate, TOCO, movement count, the two status bytes and the
     * movement marks. fastjson writes these public fields into paraContent under their names.
     */
    public static class TimeData {
        public int heartRate;
        public int tocoWave;
        public int afmWave;
        public int status1;
        public int status2;
        public int beatZd;
        public int beatBd;

        public TimeData() {
        }

        public TimeData(int heartRate, int tocoWave) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
        }

        public TimeData(int heartRate, int tocoWave, int afmWave, int status1, int status2, int beatBd) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
            this.afmWave = afmWave;
            this.status1 = status1;
            this.status2 = status2;
            this.beatBd = beatBd;
        }
    }
}
