/* Stand-in for the card reader SDK: an RSA public key held by the reader. */
package com.newland.mtype.module.common.pin;

public class PublicKey {
    private final byte[] pkModule;

    public PublicKey(byte[] pkModule) {
        this.pkModule = pkModule;
    }

    public byte[] getPkModule() {
        return pkModule;
    }
}
