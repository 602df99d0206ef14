/*
 * Stand-in for the payment SDK: a finished transaction, its request and the host's response (and
 * the reader's PED log); in a status record, its reference, status and whether it was approved. A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

import com.pnsol.sdk.miura.request.HostRequest;

public class TransactionVO implements Serializable {
    private HostRequest hostRequest;
    private HostResponse hostResponse;
    private String pedLog;
    private String merchantRefInvoiceNo;
    private String status;
    private boolean approved;

    public HostRequest getHostRequest() {
        return hostRequest;
    }

    public void setHostRequest(HostRequest hostRequest) {
        this.hostRequest = hostRequest;
    }

    public HostResponse getHostResponse() {
        return hostResponse;
    }

    public void setHostResponse(HostResponse hostResponse) {
        this.hostResponse = hostResponse;
    }

    public String getPedLog() {
        return pedLog;
    }

    public void setPedLog(String pedLog) {
        this.pedLog = pedLog;
    }

    public String getMerchantRefInvoiceNo() {
        return merchantRefInvoiceNo;
    }

    public void setMerchantRefInvoiceNo(String merchantRefInvoiceNo) {
        this.merchantRefInvoiceNo = merchantRefInvoiceNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
