/* Stand-in for the card reader SDK: the reader's battery level, in percent, as text. */
package com.newland.mtype;

public class BatteryInfo {
    private final String electricBattery;

    public BatteryInfo(String electricBattery) {
        this.electricBattery = electricBattery;
    }

    public String getElectricBattery() {
        return electricBattery;
    }
}
