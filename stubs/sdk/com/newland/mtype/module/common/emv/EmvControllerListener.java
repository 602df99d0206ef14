/* Stand-in for the card reader SDK: receives the steps of an EMV (chip) session. */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
    void onEmvFinished(boolean approved, EmvTransInfo transInfo) throws Exception;

    void onError(EmvTransController controller, Exception exception);

    void onFallback(EmvTransInfo transInfo) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) throws Exception;
}
