/* Stand-in for the payment SDK: the payment constants; the app uses none of them. */
package com.pnsol.sdk.interfaces;

public interface PaymentTransactionConstants {
}
