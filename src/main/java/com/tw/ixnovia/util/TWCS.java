/*
 * Shares one TWUtil subclass instance, built with mode 0x11, among callers through reference
 * counting. open() opens it with a fixed register list and starts it only for the first caller,
 * and close() stops and closes it only when the last holder releases it. Static helpers rescale
 * small level values and extract bit fields, and the ssWrite overloads forward byte payloads to
 * write with 0x501 as the first argument.
 */
package com.tw.ixnovia.util;

import android.tw.john.TWUtil;

public class TWCS extends TWUtil {
    private static TWCS mTW = new TWCS(0x11);
    private static int mCount = 0;
    public static int mModel = 0xFFFFFFFF;
    public static int mCType = 0;
    public static int mSupplier = 0;
    public static int mCustomer = -1;
    public static int mTvdtype = 0;
    public static int mPreviewCut = 0;
    public static boolean openCar = false;
    public static boolean misbnr = false;

    private static final short[] RD_REGS = new short[]{0x106, 0x10A, 0x112, 0x201, 0x202, 0x203, 0x20B, 0x20C, 0x301, 0x302,
            0x305, 0x501, 0x505, 0x506, 0x507, 0x508, 0x509, (short) 0x9E00, (short) 0x9E11, (short) 0x9F10,
            (short) 0x9F1B, (short) 0x9F1C, (short) 0x9E1F};

    public TWCS() {
        super();
    }

    public TWCS(int mode) {
        super(mode);
    }

    public static TWCS open() {
        // If the first open fails, the count is undone and null is returned; each non-null result
        // should be paired with exactly one close().
        mCount++;
        if (mCount == 1) {
            int ret = mTW.open(RD_REGS);
            if (ret == 0) mTW.start();
            else mCount--;
        }
        return mCount > 0 ? mTW : null;
    }

    public void close() {
        if (mCount > 0) {
            mCount--;
            if (mCount == 0) {
                this.stop();
                super.close();
            }
        }
    }

    public static int toV(int v, int m) {
        // Maps v in [0, m) onto 1..11 and any v at or above m to 0; for example, with m = 22 and v
        // = 10, 11*10/22+1 gives 6.
        return v < m ? (11 * v / m) + 1 : 0;
    }

    public static int toV8(int v) {
        return v == 0 ? 0 : (v < 11 ? 8 * v / 11 + 1 : 0);
    }

    public static int toV6(int v) {
        return v == 0 ? 0 : (v < 11 ? (6 * v / 11) + 1 : 0);
    }

    public static int toV11(int v) {
        // v = 0 gives 1; 1..15 give 1, 16..30 give 2, and so on up to 165, which gives 11; any v
        // above 165 gives 0.
        return v == 0 ? 1 : (v > 165 ? 0 : (v - 1) / 15 + 1);
    }

    public int ssWrite(int addr, int value0, int value1) {
        return write(0x501, addr, 2, new byte[]{(byte) value0, (byte) value1});
    }

    public int ssWrite(int addr, int value0, int value1, int value2) {
        return write(0x501, addr, 3,
                new byte[]{(byte) value0, (byte) value1, (byte) value2});
    }

    public int ssWrite(int addr, byte[] value) {
        return write(0x501, addr, value.length, value);
    }

    public int ssWrite(int addr) {
        return ssWrite(addr, 0, 0);
    }

    public int
    ssWrite(int addr, int value) {
        return ssWrite(addr, value, 0);
    }

    public int ssWrite2(int addr, int value) {
        return write(0x501, 0x01, addr, new byte[]{(byte) value});
    }

    public static int getBit(byte v, int bit) {
        return ((v & (1 << bit)) == 0) ? 0 : 1;
    }

    public static int getValue(byte value, int start, int bits) {
        // Shifts right, then keeps the low bits: a byte 0b10110100 with start 2 and bits 3 gives
        // 0b101 = 5, even though the sign extension makes the shifted value negative.
        return (value >> start) & (byte) (0xff >> (8 - bits)) & 0xff;
    }

    public static int toV2(int v) {
        // 0 gives 1, 1..4 give 4, 6, 8 and 10, and 5 or more gives 0.
        return v == 0 ? 1 : (v >= 5 ? 0 : (v + 1) * 2);

    }

    public static int toV22(int v) {
        return v == 1 ? 0x01 : (v << 1);
    }
}
