/* Stand-in for the card reader SDK: how the account for a PIN block is given. */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
    USE_ACCT_HASH
}
