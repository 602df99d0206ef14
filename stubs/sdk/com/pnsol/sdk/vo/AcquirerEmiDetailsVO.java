/*
 * Stand-in for the payment SDK: the EMI plan chosen for an EMI sale. A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

public class AcquirerEmiDetailsVO {
    private long paymentOptionCode;

    public long getPaymentOptionCode() {
        return paymentOptionCode;
    }

    public void setPaymentOptionCode(long paymentOptionCode) {
        this.paymentOptionCode = paymentOptionCode;
    }
}
