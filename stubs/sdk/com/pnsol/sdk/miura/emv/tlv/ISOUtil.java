/* Stand-in for the payment SDK: hex helpers. */
package com.pnsol.sdk.miura.emv.tlv;

public final class ISOUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two hex digits a byte; the text must have an even length. */
    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Character.digit(hex.charAt(2 * i), 16);
            bytes[i] = (byte) ((bytes[i] << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    public static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }
}
