/* Stand-in for the payment SDK: constants of how a reader is reached; the app uses none of them. */
package com.pnsol.sdk.interfaces;

public interface DeviceCommunicationMode {
}
