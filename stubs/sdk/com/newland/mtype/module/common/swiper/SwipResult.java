/*
 * Stand-in for the card reader SDK: what a stripe read gives: the tracks, their KSN, the service
 * code, the expiry (YYMM) and the account (masked number, and the account digits a PIN block takes).
 */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    public static class Account {
        private final String acctNo;
        private final String acctHashId;

        public Account(String acctNo, String acctHashId) {
            this.acctNo = acctNo;
            this.acctHashId = acctHashId;
        }

        public String getAcctNo() {
            return acctNo;
        }

        public String getAcctHashId() {
            return acctHashId;
        }
    }

    private final SwipResultType rsltType;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final byte[] ksn;
    private final String serviceCode;
    private final String validDate;
    private final Account account;

    public SwipResult(SwipResultType rsltType, byte[] firstTrackData, byte[] secondTrackData,
            byte[] ksn, String serviceCode, String validDate, Account account) {
        this.rsltType = rsltType;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.ksn = ksn;
        this.serviceCode = serviceCode;
        this.validDate = validDate;
        this.account = account;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getValidDate() {
        return validDate;
    }

    public Account getAccount() {
        return account;
    }
}
