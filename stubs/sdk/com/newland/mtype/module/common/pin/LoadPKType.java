/* Stand-in for the card reader SDK: which public key the reader is asked for. */
package com.newland.mtype.module.common.pin;

public enum LoadPKType {
    NOKEY_TYPE
}
