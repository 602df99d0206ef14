/* Stand-in for the card reader SDK: one EMV application's terminal settings, as loaded into the reader. */
package com.newland.mtype.module.common.emv;

public class AIDConfig {
    private byte[] aid;
    private int appSelectIndicator;
    private byte[] appVersionNumberTerminal;
    private byte[] tacDefault;
    private byte[] tacOnLine;
    private byte[] tacDenial;
    private byte[] defaultDDOL;
    private byte[] terminalFloorLimit;
    private byte[] thresholdValueForBiasedRandomSelection;
    private int maxTargetPercentageForBiasedRandomSelection;
    private int targetPercentageForRandomSelection;
    private int onLinePinCapability;
    private byte[] ecTransLimit;
    private byte[] nciccOffLineFloorLimit;
    private byte[] nciccTransLimit;
    private byte[] nciccCVMLimit;
    private int ecCapability;
    private int coreConfigType;
    private byte[] riskManagmentData;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAppSelectIndicator(int appSelectIndicator) {
        this.appSelectIndicator = appSelectIndicator;
    }

    public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
        this.appVersionNumberTerminal = appVersionNumberTerminal;
    }

    public void setTacDefault(byte[] tacDefault) {
        this.tacDefault = tacDefault;
    }

    public void setTacOnLine(byte[] tacOnLine) {
        this.tacOnLine = tacOnLine;
    }

    public void setTacDenial(byte[] tacDenial) {
        this.tacDenial = tacDenial;
    }

    public void setDefaultDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] value) {
        this.thresholdValueForBiasedRandomSelection = value;
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(int value) {
        this.maxTargetPercentageForBiasedRandomSelection = value;
    }

    public void setTargetPercentageForRandomSelection(int value) {
        this.targetPercentageForRandomSelection = value;
    }

    public void setOnLinePinCapability(int onLinePinCapability) {
        this.onLinePinCapability = onLinePinCapability;
    }

    public void setEcTransLimit(byte[] ecTransLimit) {
        this.ecTransLimit = ecTransLimit;
    }

    public void setNciccOffLineFloorLimit(byte[] nciccOffLineFloorLimit) {
        this.nciccOffLineFloorLimit = nciccOffLineFloorLimit;
    }

    public void setNciccTransLimit(byte[] nciccTransLimit) {
        this.nciccTransLimit = nciccTransLimit;
    }

    public void setNciccCVMLimit(byte[] nciccCVMLimit) {
        this.nciccCVMLimit = nciccCVMLimit;
    }

    public void setEcCapability(int ecCapability) {
        this.ecCapability = ecCapability;
    }

    public void setCoreConfigType(int coreConfigType) {
        this.coreConfigType = coreConfigType;
    }

    public void setRiskManagmentData(byte[] riskManagmentData) {
        this.riskManagmentData = riskManagmentData;
    }
}
