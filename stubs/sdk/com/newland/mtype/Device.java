/*
 * Stand-in for the Bluetooth card reader (a device, not to be had here) as its SDK shows it: a plain
 * reader that answers at ADDRESS, reports its serial, whether its DUKPT key is loaded and its
 * battery, waits for the card presented to it (swiped, inserted, none or a cancel), reads the stripe,
 * takes a PIN, runs the chip session (EmvTransController) and keeps the EMV applications loaded into
 * it. It encrypts nothing: tracks and PIN block leave it in clear. Tests set what it finds through
 * the static fields; reset() puts back a charged reader with its key and a stripe card.
 */
package com.newland.mtype;

import com.newland.me.DeviceManager;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Device implements CardReader, Swiper, PinInput, EmvModule, LCD {
    public static final String ADDRESS = "00:1B:35:6A:20:41";
    public static final String SWIPE = "swipe", CHIP = "chip", NO_CARD = "no card", CANCEL = "cancel";
    public static final String SERIAL = "SR7300042";
    /** The stripe card: number, holder, expiry (YYMM); the chip card: number, holder, application. */
    static final String STRIPE_PAN = "4111111111111111", STRIPE_NAME = "KUMAR/RAVI", EXPIRY = "2912";
    static final String CHIP_PAN = "4761739001010010", CHIP_NAME = "SHARMA/ASHA", CHIP_AID = "A0000000031010";

    /** What the reader finds: the card presented (SWIPE, CHIP, NO_CARD, CANCEL). */
    public static String card;
    /** The stripe card's service code; its third digit tells whether a PIN is needed. */
    public static String serviceCode;
    /** What the cardholder types on the PIN pad; null cancels PIN entry. */
    public static String pin;
    /** Battery level in percent. */
    public static String battery;
    public static boolean keyLoaded;
    /** The EMV applications loaded into the reader, by AID (hex). */
    public static final Map<String, AIDConfig> aids = new LinkedHashMap<String, AIDConfig>();
    private static int ksnCounter;

    static {
        reset();
    }

    public static synchronized void reset() {
        card = SWIPE;
        serviceCode = "101";
        pin = "1234";
        battery = "76";
        keyLoaded = true;
        aids.clear();
    }

    private final DeviceManager manager;
    private Object bundle;

    public Device(DeviceManager manager) {
        this.manager = manager;
    }

    /** The next DUKPT key serial number: the reader's key set and serial, then its transaction counter. */
    public static synchronized byte[] nextKsn() {
        return ISOUtils.hex2byte(String.format("FFFF0042%06X%06X", 0x7310, ++ksnCounter));
    }

    public boolean isAlive() {
        return manager.getDevice() == this;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(SERIAL, keyLoaded);
    }

    public BatteryInfo getBatteryInfo() {
        return new BatteryInfo(battery);
    }

    public Object getBundle() {
        return bundle;
    }

    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

    public Object getStandardModule(ModuleType type) {
        return type == ModuleType.COMMON_ICCARD ? null : this;
    }

    @Override
    public void openCardReader(OpenCardType[] cardTypes, long timeout, TimeUnit unit, String message,
            CardRule cardRule, DeviceEventListener<OpenCardReaderEvent> listener) {
        OpenCardReaderEvent event;
        if (NO_CARD.equals(card)) {
            // waiting out the timeout is left out: the reader reports it at once
            event = new OpenCardReaderEvent(false, new ProcessTimeoutException(
                    "No card within " + timeout + " " + unit.toString().toLowerCase()));
        } else if (CANCEL.equals(card)) {
            event = new OpenCardReaderEvent(true, null);
        } else if (CHIP.equals(card) && Arrays.asList(cardTypes).contains(OpenCardType.ICCARD)) {
            event = new OpenCardReaderEvent(ModuleType.COMMON_ICCARD, CardResultType.INSERTED);
        } else {
            event = new OpenCardReaderEvent(ModuleType.COMMON_SWIPER, CardResultType.SWIPED);
        }
        listener.onEvent(event);
    }

    @Override
    public void cancelCardRead() {
    }

    /** Reads the stripe of the card presented (a chip card's stripe too). */
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] tracks, WorkingKey workingKey, String algorithm) {
        boolean chip = CHIP.equals(card);
        String pan = chip ? CHIP_PAN : STRIPE_PAN;
        String code = chip ? "201" : serviceCode;
        String track1 = "B" + pan + "^" + (chip ? CHIP_NAME : STRIPE_NAME) + "^" + EXPIRY + code + "0000000000";
        String track2 = pan + "D" + EXPIRY + code + "0000000000";
        SwipResult.Account account = new SwipResult.Account(mask(pan), accountDigits(pan));
        return new SwipResult(SwipResultType.SUCCESS, track1.getBytes(StandardCharsets.US_ASCII),
                ISOUtils.str2bcd(track2, false), nextKsn(), code, EXPIRY, account);
    }

    static String mask(String pan) {
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    /** The twelve account digits a PIN block takes: the rightmost ones without the check digit. */
    static String accountDigits(String pan) {
        return pan.substring(pan.length() - 13, pan.length() - 1);
    }

    /**
     * Takes the PIN typed (pin) and gives its ISO 9564 format 0 PIN block for account: the PIN
     * field ("0", length, digits, then the padding) XOR "0000" and the account digits.
     */
    @Override
    public void startStandardPinInput(WorkingKey workingKey, PinManageType manageType,
            AccountInputType accountInputType, String account, int maxLength, byte[] padding,
            boolean enterEnabled, String message, long timeout, TimeUnit unit,
            DeviceEventListener<PinInputEvent> listener) {
        String typed = pin;
        if (typed == null) {
            listener.onEvent(new PinInputEvent(true, null));
            return;
        }
        if (typed.length() < 4 || typed.length() > maxLength) {
            listener.onEvent(new PinInputEvent(false, new DeviceRTException(1004, "PIN must have 4 to " + maxLength + " digits")));
            return;
        }
        String field = ("0" + Integer.toHexString(typed.length()) + typed
                + new String(padding, StandardCharsets.US_ASCII)).substring(0, 16);
        byte[] block = ISOUtils.hex2byte(field);
        byte[] accountField = ISOUtils.hex2byte("0000" + account);
        for (int i = 0; i < block.length; i++) {
            block[i] ^= accountField[i];
        }
        listener.onEvent(new PinInputEvent(block, nextKsn()));
    }

    /** This reader holds no key pair for a remote key exchange. */
    @Override
    public PublicKey getPublicKey(LoadPKType type, int index) {
        return null;
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
    }

    @Override
    public void setPBOCEncryConfig(PBOCEncryConfig config) {
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(CHIP_PAN, CHIP_NAME, EXPIRY, CHIP_AID, listener);
    }

    /** Keeps the application's settings; an AID is 5 to 16 bytes. */
    @Override
    public boolean addAID(AIDConfig config) {
        if (config.getAid() == null || config.getAid().length < 5 || config.getAid().length > 16) {
            return false;
        }
        synchronized (Device.class) {
            aids.put(ISOUtils.hexString(config.getAid()), config);
        }
        return true;
    }

    @Override
    public boolean addCAPublicKey(byte[] checksum, CAPublicKey key) {
        return true;
    }

    /** The display: what it shows is read by nobody here. */
    @Override
    public void clearScreen() {
    }

    @Override
    public void drawWithinTime(String message, int seconds) {
    }
}
