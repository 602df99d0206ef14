/*
 * Stand-in for the card reader SDK: what the chip session gives at each step: the card's and the
 * terminal's data objects (external package), the field 55 data, the card number and track 2
 * equivalent data, the KSN, the result of the step and its error code.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

public class EmvTransInfo {
    private TLVPackage externalPackage;
    private byte[] pboc_55_DATA;
    private String cardNo;
    private byte[] track_2_eqv_data;
    private byte[] ksn;
    private byte[] onLinePin;
    private byte[] scriptExecuteRslt;
    private int executeRslt;
    private byte[] errorcode = new byte[4];

    public TLVPackage getExternalPackage() {
        return externalPackage;
    }

    public void setExternalPackage(TLVPackage externalPackage) {
        this.externalPackage = externalPackage;
    }

    public byte[] getPboc_55_DATA() {
        return pboc_55_DATA;
    }

    public void setPboc_55_DATA(byte[] pboc_55_DATA) {
        this.pboc_55_DATA = pboc_55_DATA;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public void setTrack_2_eqv_data(byte[] track_2_eqv_data) {
        this.track_2_eqv_data = track_2_eqv_data;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public byte[] getOnLinePin() {
        return onLinePin;
    }

    public byte[] getScriptExecuteRslt() {
        return scriptExecuteRslt;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    public void setExecuteRslt(int executeRslt) {
        this.executeRslt = executeRslt;
    }

    public byte[] getErrorcode() {
        return errorcode;
    }
}
