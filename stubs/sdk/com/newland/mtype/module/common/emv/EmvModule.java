/* Stand-in for the card reader SDK: the reader's EMV (chip) kernel and its settings. */
package com.newland.mtype.module.common.emv;

public interface EmvModule {
    void setOnlinePinConfig(OnlinePinConfig config);

    void setPBOCEncryConfig(PBOCEncryConfig config);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    boolean addAID(AIDConfig config);

    boolean addCAPublicKey(byte[] checksum, CAPublicKey key);
}
