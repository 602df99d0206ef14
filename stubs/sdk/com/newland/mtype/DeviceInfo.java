/* Stand-in for the card reader SDK: what the reader reports about itself. */
package com.newland.mtype;

public class DeviceInfo {
    private final String sn;
    private final boolean dukptKeyLoaded;

    public DeviceInfo(String sn, boolean dukptKeyLoaded) {
        this.sn = sn;
        this.dukptKeyLoaded = dukptKeyLoaded;
    }

    public String getSN() {
        return sn;
    }

    public boolean isDUKPTkeyLoaded() {
        return dukptKeyLoaded;
    }
}
