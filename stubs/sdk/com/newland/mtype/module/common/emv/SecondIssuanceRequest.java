/* Stand-in for the card reader SDK: the issuer's answer handed back to the chip. */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    private byte[] authorisationCode;
    private byte[] issuerAuthenticationData;
    private String authorisationResponseCode;
    private byte[] issuerScriptTemplate1;
    private byte[] issuerScriptTemplate2;

    public void setAuthorisationCode(byte[] authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
        this.issuerScriptTemplate1 = issuerScriptTemplate1;
    }

    public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
        this.issuerScriptTemplate2 = issuerScriptTemplate2;
    }
}
