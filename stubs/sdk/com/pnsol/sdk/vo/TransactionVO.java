/*
 * Stand-in for the payment SDK: a finished transaction, its request and the host's response (and
 * the reader's PED log). A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

import com.pnsol.sdk.miura.request.HostRequest;

public class TransactionVO {
    private HostRequest hostRequest;
    private HostResponse hostResponse;
    private String pedLog;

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
}
