/*
 * Stand-in for the payment SDK: the isPinPromptNeeded request (card and terminal) and its reply
 * (pinFlag: the host wants a PIN). A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

public class SwipePinAndSchemeVO extends BaseVO {
    private String maskedPan;
    private String serviceCode;
    private String terminalId;
    private boolean pinFlag;

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public boolean isPinFlag() {
        return pinFlag;
    }

    public void setPinFlag(boolean pinFlag) {
        this.pinFlag = pinFlag;
    }
}
