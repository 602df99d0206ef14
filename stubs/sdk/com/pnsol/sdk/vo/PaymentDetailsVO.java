/*
 * Stand-in for the payment SDK: one record of a transaction status reply, the transaction and the
 * host's response. A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

public class PaymentDetailsVO {
    private TransactionVO transactionVO;
    private HostResponse hostResponse;

    public TransactionVO getTransactionVO() {
        return transactionVO;
    }

    public void setTransactionVO(TransactionVO transactionVO) {
        this.transactionVO = transactionVO;
    }

    public HostResponse getHostResponse() {
        return hostResponse;
    }

    public void setHostResponse(HostResponse hostResponse) {
        this.hostResponse = hostResponse;
    }
}
