// Stand-in for the luckcome LMTP decoder library's decoder. The device's real format is not
// available, so this reads the following made-up frame (108 bytes, all fields unsigned):
//
//   offset  size  content
//   0       2     header 0x55 0xAA
//   2       1     fhr1 (bpm)
//   3       1     toco
//   4       1     afm
//   5       1     status A: bits 0-1 fhrSignal, bit 2 afmFlag, bit 3 fmFlag, bit 4 tocoFlag
//   6       1     status B: bits 0-2 devicePower, bit 4 isHaveFhr1, bit 5 isHaveFhr2,
//                           bit 6 isHaveToco, bit 7 isHaveAfm
//   7       100   sound: 8-bit unsigned PCM samples, mono, 8000 Hz
//   107     1     checksum: sum of bytes 0-106, & 0xFF
//
// Frames may be split across or packed into the chunks given to putData(). A frame with a bad
// checksum is dropped and the decoder resyncs on the next header.
package com.luckcome.lmtpdecorder;

import com.luckcome.lmtpdecorder.data.FhrData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LMTPDecoder {

    public static final int SOUND_LEN = 100;
    public static final int FRAME_LEN = 7 + SOUND_LEN + 1;
    public static final int SAMPLE_RATE = 8000;
    private static final byte HEAD0 = 0x55;
    private static final byte HEAD1 = (byte) 0xAA;

    /** Receives each decoded frame, on the thread that called putData(). */
    public interface Listener {
        void onFhrData(FhrData data);
    }

    private final Listener listener;
    private final byte[] buf = new byte[FRAME_LEN];
    private int len;
    private RandomAccessFile record;
    private int soundBytes;

    public LMTPDecoder(Listener listener) {
        this.listener = listener;
    }

    /** Feeds raw bytes from the device. */
    public synchronized void putData(byte[] data) {
        for (byte b : data) {
            buf[len++] = b;
            if (len == FRAME_LEN) {
                if (checksumOk()) {
                    frame();
                    len = 0;
                } else {
                    resync();
                }
            } else if (len <= 2 && b != (len == 1 ? HEAD0 : HEAD1)) {
                resync();
            }
        }
    }

    /** Drops bytes up to the next header after the first byte, or all if there is none. */
    private void resync() {
        int i = 1;
        while (i < len && !(buf[i] == HEAD0 && (i + 1 == len || buf[i + 1] == HEAD1))) {
            i++;
        }
        System.arraycopy(buf, i, buf, 0, len - i);
        len -= i;
    }

    private boolean checksumOk() {
        int sum = 0;
        for (int i = 0; i < FRAME_LEN - 1; i++) {
            sum += buf[i];
        }
        return (sum & 0xFF) == (buf[FRAME_LEN - 1] & 0xFF);
    }

    private void frame() {
        FhrData d = new FhrData();
        d.fhr1 = buf[2] & 0xFF;
        d.toco = buf[3] & 0xFF;
        d.afm = buf[4] & 0xFF;
        int a = buf[5];
        int b = buf[6];
        d.fhrSignal = (byte) (a & 0x03);
        d.afmFlag = (byte) ((a >> 2) & 1);
        d.fmFlag = (byte) ((a >> 3) & 1);
        d.tocoFlag = (byte) ((a >> 4) & 1);
        d.devicePower = (byte) (b & 0x07);
        d.isHaveFhr1 = (byte) ((b >> 4) & 1);
        d.isHaveFhr2 = (byte) ((b >> 5) & 1);
        d.isHaveToco = (byte) ((b >> 6) & 1);
        d.isHaveAfm = (byte) ((b >> 7) & 1);
        if (record != null) {
            try {
                record.write(buf, 7, SOUND_LEN);
                soundBytes += SOUND_LEN;
            } catch (IOException e) {
                stopRecord();
            }
        }
        listener.onFhrData(d);
    }

    /** Starts writing the sound of each following frame to a new WAV file (closing any open one). */
    public synchronized void startRecord(File file) throws IOException {
        stopRecord();
        RandomAccessFile f = new RandomAccessFile(file, "rw");
        f.setLength(0);
        f.write(wavHeader(0));
        record = f;
        soundBytes = 0;
    }

    /** Writes the sizes into the WAV header and closes the file. */
    public synchronized void stopRecord() {
        if (record == null) {
            return;
        }
        try {
            record.seek(0);
            record.write(wavHeader(soundBytes));
            record.close();
        } catch (IOException ignored) {
            // The file is left as written so far.
        }
        record = null;
    }

    public synchronized boolean isRecording() {
        return record != null;
    }

    private static byte[] wavHeader(int dataLen) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1) // PCM, mono
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(dataLen);
        return h.array();
    }
}
