/* Stand-in for the card reader SDK: a certification authority's public key for offline card checks. */
package com.newland.mtype.module.common.emv;

public class CAPublicKey {
    private final int index;
    private final int hashAlgorithmIndicator;
    private final int algorithmIndicator;
    private final byte[] rid;
    private final byte[] exponent;
    private final byte[] modulus;
    private final String expireDate;

    public CAPublicKey(int index, int hashAlgorithmIndicator, int algorithmIndicator, byte[] rid,
            byte[] exponent, byte[] modulus, String expireDate) {
        this.index = index;
        this.hashAlgorithmIndicator = hashAlgorithmIndicator;
        this.algorithmIndicator = algorithmIndicator;
        this.rid = rid;
        this.exponent = exponent;
        this.modulus = modulus;
        this.expireDate = expireDate;
    }
}
