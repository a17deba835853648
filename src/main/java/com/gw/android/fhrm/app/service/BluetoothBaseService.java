package com.gw.android.fhrm.app.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.luckcome.lmtpdecorder.LMTPDecoder;
import com.luckcome.lmtpdecorder.data.FhrData;
import com.luckcome.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Reads the fetal monitor and records its sound. Subclasses provide the transport and feed the
 * device's bytes to {@link #onDeviceBytes}. Everything reaches the {@link Callback} on the main
 * thread, and the callback is read only when delivering, so reports made before
 * {@link #setCallback} are not lost.
 */
public abstract class BluetoothBaseService extends Service {

    public interface Callback {
        void dispInfor(String infor);

        /** "0" connected, "-1" link dropped (call reconnect), "-3" no link to be had. */
        void dispServiceStatus(String status);

        void dispData(FhrData data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Callback callback;
    protected BluetoothDevice device;
    protected volatile boolean reading = false;
    private volatile boolean dataLost = false;
    private File recordFile;

    private final LMTPDecoder decoder = new LMTPDecoder(new LMTPDecoder.Listener() {
        @Override
        public void onFhrData(final FhrData data) {
            dataLost = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Callback c = callback;
                    if (c != null) {
                        c.dispData(data);
                    }
                }
            });
        }
    });

    public void setBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Connects to the device and starts reading. */
    public abstract void start();

    /** Closes the link and stops reading and recording, without a "-1" report. */
    public abstract void cancel();

    public abstract void reconnectBluetoothBLE();

    public boolean getReadingStatus() {
        return reading;
    }

    public boolean getRecordStatus() {
        return decoder.isRecording();
    }

    /** Starts recording the sound to a new WAV file under {@link Utils#getRecordFilePath()}. */
    public void recordStart() {
        File file = new File(Utils.getRecordFilePath(), System.currentTimeMillis() + ".wav");
        try {
            decoder.startRecord(file);
            recordFile = file;
        } catch (IOException e) {
            infor("无法创建录音文件: " + e.getMessage());
        }
    }

    public void recordFinished() {
        decoder.stopRecord();
    }

    /** The last recording's path, kept after {@link #cancel()}; empty if none was made. */
    public String getRecordpath() {
        return recordFile == null ? "" : recordFile.getPath();
    }

    public boolean isDataLostFlag() {
        return dataLost;
    }

    public void setDataLostFlag(boolean dataLost) {
        this.dataLost = dataLost;
    }

    protected void onDeviceBytes(byte[] bytes) {
        if (bytes != null) {
            decoder.putData(bytes);
        }
    }

    protected void status(final String status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback c = callback;
                if (c != null) {
                    c.dispServiceStatus(status);
                }
            }
        });
    }

    protected void infor(final String infor) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback c = callback;
                if (c != null) {
                    c.dispInfor(infor);
                }
            }
        });
    }
}
