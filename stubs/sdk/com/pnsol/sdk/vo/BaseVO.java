/*
 * Stand-in for the payment SDK: what every request to the payment host carries (user and token), and
 * the host's time in its serverTime reply. A Jackson 1 bean.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

public class BaseVO implements Serializable {
    private String userId;
    private String token;
    private long serverTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
