/* Stand-in for the card reader SDK: one BER-TLV data object. */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;

public class TLV {
    private final int tag;
    private final byte[] value;

    public TLV(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    /** Tag (one to four bytes, as written), length (short form below 128, else 0x81..0x83 and the length) and value. */
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((tag >>> shift) != 0 || shift == 0) {
                out.write(tag >>> shift);
            }
        }
        int length = value.length;
        if (length > 0x7F) {
            int bytes = length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i > 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(length);
        out.write(value, 0, length);
        return out.toByteArray();
    }
}
