// Stand-in for the luckcome LMTP decoder library's Utils: where recordings are kept.
package com.luckcome.lmtpdecorder.help;

import android.os.Environment;

import java.io.File;

public class Utils {

    /** The recordings folder on external storage, created if missing. */
    public static File getRecordFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "lmtp/record");
        dir.mkdirs();
        return dir;
    }
}
