/* Stand-in for the card reader SDK: BER-TLV packing and unpacking, kept in the order added. */
package com.newland.mtypex.tlv;

import com.newland.mtype.tlv.TLV;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleTLVPackage implements TLVPackage {
    private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

    @Override
    public void append(int tag, byte[] value) {
        if (value != null) {
            values.put(tag, value);
        }
    }

    @Override
    public void append(int tag, String hexValue) {
        append(tag, hexValue == null ? null : ISOUtils.hex2byte(hexValue));
    }

    @Override
    public byte[] getValue(int tag) {
        return values.get(tag);
    }

    @Override
    public TLV find(int tag) {
        byte[] value = values.get(tag);
        return value == null ? null : new TLV(tag, value);
    }

    @Override
    public void unpack(byte[] data) {
        int i = 0;
        while (i < data.length) {
            // tag: a first byte whose low five bits are all set is followed by more tag bytes,
            // each but the last with its high bit set
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int next;
                do {
                    next = data[i++] & 0xFF;
                    tag = (tag << 8) | next;
                } while ((next & 0x80) != 0);
            }
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int bytes = length & 0x7F;
                length = 0;
                while (bytes-- > 0) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            values.put(tag, Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> entry : values.entrySet()) {
            byte[] tlv = new TLV(entry.getKey(), entry.getValue()).pack();
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }
}
