// Stand-in for the luckcome LMTP decoder library's FhrData: the readings of one device frame.
package com.luckcome.lmtpdecorder.data;

/**
 * One decoded frame. Flags are 0 or 1; see {@link com.luckcome.lmtpdecorder.LMTPDecoder} for
 * where each field comes from.
 */
public class FhrData {
    /** Fetal heart rate (bpm), TOCO (0-100) and fetal movement value. */
    public int fhr1;
    public int toco;
    public int afm;
    /** Heart rate signal quality, 0-3. */
    public byte fhrSignal;
    /** 1 when the device detected a fetal movement on its own. */
    public byte afmFlag;
    public byte fmFlag;
    public byte tocoFlag;
    /** Battery level, 0-7. */
    public byte devicePower;
    public byte isHaveFhr1;
    public byte isHaveFhr2;
    public byte isHaveToco;
    public byte isHaveAfm;
}
