/*
 * Stand-in for the card reader SDK: the stand-in reader's chip session with the chip card inserted.
 * startEmv reads the card and the terminal data and, on its own thread, asks to go online with an
 * ARQC; secondIssuance hands the issuer's answer to the card, which approves (TC) when the issuer
 * approved ("00") and declines (AAC) otherwise, and the session finishes. The card runs no issuer
 * scripts and takes no online PIN.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Device;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.tlv.SimpleTLVPackage;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class EmvTransController {
    /** The card's application transaction counter. */
    private static int atc;
    private final String pan;
    private final EmvControllerListener listener;
    private final EmvTransInfo info = new EmvTransInfo();
    /** The field 55 data: what the card and the terminal give the issuer. */
    private final SimpleTLVPackage iccData = new SimpleTLVPackage();

    public EmvTransController(String pan, String holder, String expiry, String aid,
            EmvControllerListener listener) {
        this.pan = pan;
        this.listener = listener;
        SimpleTLVPackage external = new SimpleTLVPackage();
        external.append(0x5F20, holder.getBytes(StandardCharsets.US_ASCII));
        external.append(0x4F, aid);
        external.append(0x5F24, expiry + "31");
        external.append(0x9F12, "CARD CREDIT".getBytes(StandardCharsets.US_ASCII));
        external.append(0x9F06, aid);
        external.append(0x5F30, "0201");
        // no cardholder verification: "no CVM required", successful
        external.append(0x9F34, "1F0302");
        info.setExternalPackage(external);
        info.setCardNo(pan);
        info.setTrack_2_eqv_data(ISOUtils.str2bcd(pan + "D" + expiry + "2010000000000", false));
    }

    public void startEmv(int kind, int transactionCode, BigDecimal amount, boolean forceOnline) {
        startEmv(kind, transactionCode, amount, null, forceOnline);
    }

    /**
     * kind 1 is a cash transaction; otherAmount, the cash back, may be null. The transaction type
     * (tag 9C) is 01 for cash, 09 with a cash back, else 00.
     */
    public void startEmv(int kind, int transactionCode, BigDecimal amount, BigDecimal otherAmount,
            boolean forceOnline) {
        Date now = new Date();
        String date = new SimpleDateFormat("yyMMdd").format(now);
        info.getExternalPackage().append(0x9A, date);
        info.getExternalPackage().append(0x9F21, new SimpleDateFormat("HHmmss").format(now));
        info.getExternalPackage().append(0x9F02, bcdAmount(amount));
        info.getExternalPackage().append(0x9F03, bcdAmount(otherAmount));
        info.setKsn(Device.nextKsn());
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        iccData.append(0x82, "3800");
        iccData.append(0x95, "0000008000");
        iccData.append(0x9A, date);
        iccData.append(0x9C, kind == 1 ? "01" : otherAmount != null ? "09" : "00");
        iccData.append(0x9F02, bcdAmount(amount));
        iccData.append(0x9F03, bcdAmount(otherAmount));
        iccData.append(0x5F2A, "0356");
        iccData.append(0x9F1A, "0356");
        iccData.append(0x9F33, "E0F8C8");
        iccData.append(0x9F10, "06010A03A00000");
        iccData.append(0x9F36, String.format("%04X", nextAtc()));
        iccData.append(0x9F37, unpredictable);
        generateAc(0x80);
        final EmvTransController controller = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRequestOnline(controller, info);
                } catch (Exception e) {
                    listener.onError(controller, e);
                }
            }
        }).start();
    }

    public void secondIssuance(SecondIssuanceRequest request) throws Exception {
        String responseCode = request.getAuthorisationResponseCode();
        boolean approved = "00".equals(responseCode);
        iccData.append(0x8A, responseCode.getBytes(StandardCharsets.US_ASCII));
        generateAc(approved ? 0x40 : 0x00);
        info.setExecuteRslt(approved ? 0 : 2);
        listener.onEmvFinished(approved, info);
    }

    private static synchronized int nextAtc() {
        return ++atc;
    }

    /** Twelve BCD digits in the currency's minor unit; null for no amount. */
    private static String bcdAmount(BigDecimal amount) {
        return amount == null ? null : String.format("%012d", amount.movePointRight(2).longValueExact());
    }

    /**
     * The card's application cryptogram of the given type (9F27: 80 ARQC, 40 TC, 00 AAC): the
     * first eight bytes of a SHA-256 over the card number and the field 55 data.
     */
    private void generateAc(int type) {
        iccData.append(0x9F27, new byte[] { (byte) type });
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(pan.getBytes(StandardCharsets.US_ASCII));
            iccData.append(0x9F26, Arrays.copyOf(digest.digest(iccData.pack()), 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        info.setPboc_55_DATA(iccData.pack());
    }
}
