/* Stand-in for the card reader SDK: a set of BER-TLV data objects, by tag, in the order added. */
package com.newland.mtype.tlv;

public interface TLVPackage {
    /** Adds or replaces the value of tag; a null value adds nothing. */
    void append(int tag, byte[] value);

    /** Adds or replaces the value of tag, given as hex digits; null adds nothing. */
    void append(int tag, String hexValue);

    byte[] getValue(int tag);

    TLV find(int tag);

    /** Reads the data objects of a packed BER-TLV sequence into this package. */
    void unpack(byte[] data);

    /** All data objects, packed one after another. */
    byte[] pack();
}
