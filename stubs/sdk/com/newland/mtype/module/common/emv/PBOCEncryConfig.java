/* Stand-in for the card reader SDK: which chip data tags the reader gives encrypted or in clear. */
package com.newland.mtype.module.common.emv;

public class PBOCEncryConfig {
    private String cipherTag;
    private String plainTag;
    private String encryptAlgorithm;
    private int keyIndex;

    public void setCipherTag(String cipherTag) {
        this.cipherTag = cipherTag;
    }

    public void setPlainTag(String plainTag) {
        this.plainTag = plainTag;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }
}
