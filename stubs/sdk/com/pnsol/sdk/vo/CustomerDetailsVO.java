/* Stand-in for the payment SDK: the customer a transaction is for; nothing here fills it in. A Jackson 1 bean. */
package com.pnsol.sdk.vo;

import java.io.Serializable;

public class CustomerDetailsVO implements Serializable {
}
