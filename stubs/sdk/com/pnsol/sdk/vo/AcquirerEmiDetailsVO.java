/*
 * Stand-in for the payment SDK: the EMI plan chosen for an EMI sale. A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

public class AcquirerEmiDetailsVO implements Serializable {
    private long paymentOptionCode;

    public long getPaymentOptionCode() {
        return paymentOptionCode;
    }

    public void setPaymentOptionCode(long paymentOptionCode) {
        this.paymentOptionCode = paymentOptionCode;
    }
}
