package com.Utills;

/**
 * The AEPS backend's address and the values SearchCustomer hands to BalanceInfo and Withdrawal.
 */
public class ApiConstants {
    // the AEPS backend; here the stand-in server in stubs/server (StubServer.PORT)
    public static String BaseUrlAEPS = "http://localhost:18089/aeps";
    public static String PidData;
    public static String iin;
    public static String Aadhar;
    public static String mobile;
    public static String AgentName;
    public static String AepsService;
    public static String deviceid;
    public static String amount;
}
