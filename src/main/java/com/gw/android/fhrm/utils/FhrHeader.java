package com.gw.android.fhrm.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The header of a stored .fhr data file: the magic "FHR1" followed by the header's whole length
 * in bytes (a big-endian int). A file without the magic has no header.
 */
public class FhrHeader {
    private static final int MAGIC = 0x46485231;

    public int length;
    private boolean haveHead;

    public void readFromFile(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            haveHead = file.length() >= 8 && in.readInt() == MAGIC;
            length = haveHead ? in.readInt() : 0;
        } finally {
            in.close();
        }
    }

    public boolean isHaveHead() {
        return haveHead;
    }
}
