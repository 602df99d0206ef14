/* Stand-in for the card reader SDK: the outcome of a reader process (success, user cancel or failure). */
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent {
    private final boolean userCanceled;
    private final Throwable exception;

    protected AbstractProcessDeviceEvent(boolean userCanceled, Throwable exception) {
        this.userCanceled = userCanceled;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return !userCanceled && exception == null;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public Throwable getException() {
        return exception;
    }
}
