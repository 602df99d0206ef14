/*
 * Stand-in for the payment SDK: a transaction as sent to the payment host: type and amounts, the
 * stripe's tracks or the chip's data (ICC data, TLV), KSN and PIN block, terminal and customer.
 * A Jackson 1 bean.
 */
package com.pnsol.sdk.miura.request;

import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;

public class HostRequest extends BaseVO {
    private String transactionType;
    private String amount;
    private String cashbackAmount;
    private String terminalId;
    private String track1;
    private String track2;
    private String maskedTrack;
    private String maskedPan;
    private String serviceCode;
    private String cardExpireDate;
    private String ksn;
    private String pinKsn;
    private String pinData;
    private byte[] iccData;
    private String tc;
    private boolean emvTransaction;
    private boolean swipeTransaction;
    private String isFallbackTransaction;
    private boolean transactionApproved;
    private boolean pinVerifiedFlag;
    private boolean terminalDeclined;
    private boolean cardRemovedFromSlotFlag;
    private String customerId;
    private CustomerDetailsVO customerDetails;
    private AcquirerEmiDetailsVO emiDetails;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getMaskedTrack() {
        return maskedTrack;
    }

    public void setMaskedTrack(String maskedTrack) {
        this.maskedTrack = maskedTrack;
    }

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

    public String getCardExpireDate() {
        return cardExpireDate;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public byte[] getIccData() {
        return iccData;
    }

    public void setIccData(byte[] iccData) {
        this.iccData = iccData;
    }

    public String getTC() {
        return tc;
    }

    public void setTC(String tc) {
        this.tc = tc;
    }

    public boolean isEMVTransaction() {
        return emvTransaction;
    }

    public void setEMVTransaction(boolean emvTransaction) {
        this.emvTransaction = emvTransaction;
    }

    public boolean isSwipeTransaction() {
        return swipeTransaction;
    }

    public void setSwipeTransaction(boolean swipeTransaction) {
        this.swipeTransaction = swipeTransaction;
    }

    public String getIsFallbackTransaction() {
        return isFallbackTransaction;
    }

    public void setIsFallbackTransaction(String isFallbackTransaction) {
        this.isFallbackTransaction = isFallbackTransaction;
    }

    public boolean isTransactionApproved() {
        return transactionApproved;
    }

    public void setTransactionApproved(boolean transactionApproved) {
        this.transactionApproved = transactionApproved;
    }

    public boolean isTerminalDeclined() {
        return terminalDeclined;
    }

    public void setTerminalDeclined(boolean terminalDeclined) {
        this.terminalDeclined = terminalDeclined;
    }

    public boolean isCardRemovedFromSlotFlag() {
        return cardRemovedFromSlotFlag;
    }

    public void setCardRemovedFromSlotFlag(boolean cardRemovedFromSlotFlag) {
        this.cardRemovedFromSlotFlag = cardRemovedFromSlotFlag;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public CustomerDetailsVO getCustomerDetails() {
        return customerDetails;
    }

    public void setCustomerDetails(CustomerDetailsVO customerDetails) {
        this.customerDetails = customerDetails;
    }

    public AcquirerEmiDetailsVO getEmiDetails() {
        return emiDetails;
    }

    public void setEmiDetails(AcquirerEmiDetailsVO emiDetails) {
        this.emiDetails = emiDetails;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }
}
