/* Stand-in for the card reader SDK: hex, BCD and integer helpers. */
package com.newland.mtype.util;

public final class ISOUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String hexString(byte[] bytes) {
        return hexString(bytes, 0, bytes.length);
    }

    public static String hexString(byte[] bytes, int offset, int length) {
        StringBuilder hex = new StringBuilder(2 * length);
        for (int i = offset; i < offset + length; i++) {
            hex.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }

    /** Two hex digits a byte; the text must have an even length. */
    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Packs digits (and the hex letters track data holds, such as its 'D' separator) two to a
     * byte; an odd count gets a 0 on the left when padLeft, else an F on the right.
     */
    public static byte[] str2bcd(String digits, boolean padLeft) {
        if (digits.length() % 2 == 1) {
            digits = padLeft ? "0" + digits : digits + "F";
        }
        return hex2byte(digits);
    }

    /** The length bytes from offset as a signed int, most significant byte first when bigEndian. */
    public static int bytesToInt(byte[] bytes, int offset, int length, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[bigEndian ? offset + i : offset + length - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
