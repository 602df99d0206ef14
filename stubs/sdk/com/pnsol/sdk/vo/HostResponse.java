/*
 * Stand-in for the payment SDK: the payment host's reply to a transaction: its id, RRN and amount,
 * whether it verified the PIN, the card holder's name, the issuer's chip data (ICCData, for the card) and receipt text. A
 * Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

public class HostResponse implements Serializable {
    private String transactionId;
    private String rrn;
    private String amount;
    private boolean pinVerifiedFlag;
    private byte[] iccData;
    private String printData;
    private String cardHolderName;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRRN() {
        return rrn;
    }

    public void setRRN(String rrn) {
        this.rrn = rrn;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }

    public byte[] getICCData() {
        return iccData;
    }

    public void setICCData(byte[] iccData) {
        this.iccData = iccData;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}
