/*
 * Runs one card payment on a Bluetooth card reader, from connecting to the reader through the host
 * response, and reports progress and failures to the caller's Handler as Message objects: what is
 * -2 for status text and -1, 1008, 1021 or 1034 for the other outcomes. Each public constructor
 * stores the transaction inputs and starts a thread that connects through the static
 * DeviceManager, which every instance shares, and then starts a DeviceMonitorTask. A card
 * transaction opens the reader for swipe or chip. A swipe fills hostRequest and asks the server
 * whether a PIN is needed. A chip runs the EMV kernel, and the EmvListener callbacks build TLV
 * data, call the host and pass its answer back as a second issuance. Terminals without a DUKPT key
 * first load the EMV application configuration, and the RKI methods trade the reader's public key
 * for a digital envelope.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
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
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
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
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.tlv.SimpleTLVPackage;
import com.pnsol.sdk.exception.MiuraException;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;
import com.pnsol.sdk.vo.TransactionVO;

import keys.KeyHolder;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The class is final, and the worker tasks get at its package-private fields such as hostRequest,
 * hostResponse and emvResultData through the instance handed to their constructors as
 * PaymentProcessor.this.
 */
@SuppressLint("SimpleDateFormat")
public final class PaymentProcessor implements DeviceCommunicationMode,
		PaymentTransactionConstants {

	/**
	 * These relative endpoint paths are appended to the one HTTPS base URL written out in
	 * fetchServerTime, checkPinPrompt and sendHostRequest, so the base and the path must change
	 * together to move a request.
	 */
	public static final String serverTimePath = "/payment/serverTime";
	public static final String onlineSalePath = "/payment/onlineSale";
	public static final String preAuthPath = "/payment/preAuth";
	public static final String chipResponsePath = "/payment/chipResponse";
	/**
	 * Used only by checkPinPrompt to ask the server whether a swiped card needs PIN entry.
	 */
	public static final String pinPromptNeededPath = "/payment/isPinPromptNeeded";
	/**
	 * For EMI sales, sendHostRequest picks between this path and the next one by the emiWithOption
	 * flag.
	 */
	public static final String emiSalePath = "/payment/emiSale";
	public static final String emiSaleWithOptionPath = "/payment/emiSaleWithPaymentOption";

	/**
	 * Endpoint for the remote key exchange, posted to by both exchangeRkiKey and verifyRkiKey.
	 */
	public static final String rkiEnvelopeUrl = "https://securelocaltest.payments.example/DigiEnvelopeRKI/DigiEnvelopeRKI";
	/**
	 * Driver class name passed to deviceManager.init by the connection thread of every
	 * constructor.
	 */
	private static final String driverClassName = "com.newland.me.ME3xDriver";
	/**
	 * Static and filled once by the static block, so all instances read the same tag list. Its
	 * order fixes the order of the leading TLVs in the hex string that buildEmvData returns.
	 */
	private static List<Integer> tagList;
	/* package */static DeviceManager deviceManager = ConnUtils
			.getDeviceManager();
	/**
	 * Kept after init and also stored as the device bundle, where getDeviceParams and
	 * checkPinPrompt read the connection type back.
	 */
	private DeviceConnParams connParams;



	/**
	 * One request object per processor. handleSwipe or onRequestOnline fills it, onFallback sets
	 * its fallback flag and sendHostRequest posts it, so a fallback flag set before a swipe
	 * travels with the swipe request.
	 */
	HostRequest hostRequest = new HostRequest();
	// final result.
	/* package */HostResponse hostResponse;
	/* package */Context context;
	/* package */Handler handler;
	private String pendingMessage;
	private String pendingText;
	/* package */HttpResponse httpResponse;
	/**
	 * Set only by fetchServerTime, from the server's reply; stays 0 until that call succeeds with
	 * a body.
	 */
	long serverTime;
	/**
	 * Read from the reader's serial number. It is sent as the terminal id in every host and
	 * PIN-check request and is the key under which a FAIL status is saved.
	 */
	String terminalSerial;
	/**
	 * Defaults to 1 and is overwritten only by the two constructors that take a mode argument.
	 */
	private int mode = 1;
	private String address;
	/**
	 * Copied from the host response in sendHostRequest; a true value also triggers the 1021 "PIN
	 * Received" message.
	 */
	boolean pinVerified;
	/**
	 * Set to true once the host has returned ICC data in onRequestOnline. onEmvFinished then sends
	 * a declined result with execute result 2 to the host instead of showing the denial on the
	 * device.
	 */
	private boolean pinReceived;
	/**
	 * Hex TLV string from buildEmvData, assigned just before RequestTask is started so that task
	 * sees the finished value.
	 */
	String emvResultData;
	/**
	 * Assigned by exchangeRkiKey when it reads the reader's public key.
	 */
	PinInput pinInput;
	SessionHelper sessionHelper;
	private String cashbackAmount;
	/**
	 * The number of leading card digits buildEmvData leaves unmasked. With maskEnd at 4, a
	 * 16-digit number keeps 6 digits, masks 6 and keeps the last 4.
	 */
	private int maskStart = 6;
	/**
	 * The number of trailing card characters left unmasked, counted after an odd number has been
	 * padded with F.
	 */
	private int maskEnd = 4;
	/**
	 * The server's answer from checkPinPrompt; its pin flag chooses between device PIN entry and
	 * NoPinTask.
	 */
	private SwipePinAndSchemeVO swipePinScheme;
	private boolean fallbackAllowed;
	String amount;
	String transactionType;
	String orderId;
	CustomerDetailsVO customerDetails;
	String customerId;
	AcquirerEmiDetailsVO emiDetails;
	/**
	 * Monitor object for ensureConnected. The public constructors set it to the Bluetooth address.
	 */
	private String lock;
	/**
	 * True only when built by the constructor that takes a payment option code. It then routes EMI
	 * sales to emiSaleWithOptionPath.
	 */
	boolean emiWithOption;

	// Only for blue-toothed devices
	public PaymentProcessor(final Context context, int mode, final String address,
			final Handler handler, String amount, String transactionType, String orderId,
			CustomerDetailsVO customerDetails, String customerId, String cashbackAmount,
			AcquirerEmiDetailsVO emiDetails) {
		// This constructor is the EMI variant: emiDetails is kept as the caller passed it, and
		// emiWithOption stays false, so an EMI sale built here posts to emiSalePath.
		this.context = context;
		this.mode = mode;
		this.address = address;
		this.handler = handler;
		this.amount = amount;
		this.transactionType = transactionType;
		this.orderId = orderId;
		this.customerDetails = customerDetails;
		this.customerId = customerId;
		this.cashbackAmount = cashbackAmount;
		this.emiDetails = emiDetails;
		// The lock must be non-null before openCard calls ensureConnected, because synchronizing
		// on a null reference throws NullPointerException.
		lock = address;
		// The SessionHelper supplies the stored user id and token for every server request, and it
		// records the FAIL status when AID loading fails.
		sessionHelper = new SessionHelper(context);
		// Connection runs off the caller's thread and the result arrives only through the handler.
		// connectDevice handles failures of connect itself, but deviceManager.init sits outside
		// its try, so an init failure ends up in the catch here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice(
							context,
							driverClassName,
							new BlueToothV100ConnParams(address),
							new ResponseCallback(handler));
				} catch (final Exception ex) {
					// The manager is disconnected before the failure is reported, so a new attempt
					// starts from a closed connection rather than a half-initialised one.
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"Bluetooth Connection Failed"));
				}
			}
		}).start();

	}

	// Only for blue-toothed devices
	public PaymentProcessor(final Context context, int mode, final String address,
			final Handler handler, String amount, String transactionType, String orderId,
			CustomerDetailsVO customerDetails, String customerId, String cashbackAmount,
			String paymentOptionCode, boolean emiWithOption) {
		// Builds an EMI-with-option processor. emiDetails is created here and carries only the
		// payment option code.
		this.context = context;
		this.mode = mode;
		this.address = address;
		this.handler = handler;
		this.amount = amount;
		this.transactionType = transactionType;
		this.orderId = orderId;
		this.customerDetails = customerDetails;
		this.customerId = customerId;
		lock = address;
		this.cashbackAmount = cashbackAmount;
		this.emiDetails = new AcquirerEmiDetailsVO();
		// Long.parseLong throws NumberFormatException for a null or non-numeric code. That happens
		// before the connection thread is started, so the constructor itself fails and no
		// connection is attempted.
		this.emiDetails.setPaymentOptionCode(Long.parseLong(paymentOptionCode));
		sessionHelper = new SessionHelper(context);
		// Setting this flag to true makes sendHostRequest post EMI sales to emiSaleWithOptionPath.
		this.emiWithOption = emiWithOption;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice(
							context,
							driverClassName,
							new BlueToothV100ConnParams(address),
							new ResponseCallback(handler));
				} catch (final Exception ex) {
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"Bluetooth Connection Failed"));
				}
			}
		}).start();

	}

	static {
		// Runs once when the class loads. The thirteen tags are the same ones, in the same order,
		// that openCard lists first in both its plain and cipher tag strings. buildEmvData copies
		// them from the kernel's external package in this order.
		tagList = new ArrayList<Integer>();
		tagList.add(0x5F20);
		tagList.add(0x4F);
		tagList.add(0x5F24);
		tagList.add(0x9F16);
		tagList.add(0x9F21);
		tagList.add(0x9A);
		tagList.add(0x9F02);
		tagList.add(0x9F03);
		tagList.add(0x9F34);
		tagList.add(0x9F12);
		tagList.add(0x9F06);
		tagList.add(0x5F30);
		tagList.add(0x9F4E);
	}

	/**
	 * Takes only connection inputs. Amount, transactionType and the other transaction fields stay
	 * null, and mode keeps its default of 1.
	 */
	private PaymentProcessor(final Context context, final String address,
			final Handler handler) {
		this.context = context;
		this.address = address;
		sessionHelper = new SessionHelper(context);
		this.handler = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice(
							context,
							driverClassName,
							new BlueToothV100ConnParams(
									PaymentProcessor.this.address),
							new ResponseCallback(handler));
				} catch (final Exception ex) {
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"Bluetooth Connection Failed"));
				}
			}
		}).start();

	}

	/**
	 * This variant takes no mode or EMI data: mode keeps its default of 1 and emiDetails stays
	 * null.
	 */
	public PaymentProcessor(final Context context, final String address,
			final Handler handler, String amount, String transactionType, String orderId,
			CustomerDetailsVO customerDetails, String customerId, String cashbackAmount) {
		this.context = context;
		this.address = address;
		lock = this.address;
		this.handler = handler;
		this.amount = amount;
		this.transactionType = transactionType;
		this.orderId = orderId;
		this.customerDetails = customerDetails;
		this.customerId = customerId;
		this.cashbackAmount = cashbackAmount;
		this.sessionHelper = new SessionHelper(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice(
							context,
							driverClassName,
							new BlueToothV100ConnParams(
									PaymentProcessor.this.address),
							new ResponseCallback(handler));
				} catch (final Exception ex) {
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"Bluetooth Connection Failed"));
				}
			}
		}).start();

	}

	/**
	 * Starts PIN entry on the reader for a swiped account. The entered PIN comes back
	 * asynchronously through the listener, using working key index 3, a maximum of six digits and
	 * a 30-second timeout.
	 */
	private static PinInputEvent startPinInput(String acctHash,
			DeviceEventListener<PinInputEvent> listener) throws Exception {
		// A missing account hash is rejected with code 1004 before any device module is touched.
		if (acctHash == null) {
			throw new DeviceRTException(1004,
					"AcctHash should not be null!");

		}
		// The PIN module is looked up on every call, so it follows whichever device the shared
		// manager currently holds.
		final PinInput pin = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);
		final WorkingKey pinKey = new WorkingKey(3);
		pin.startStandardPinInput(pinKey,
				KeyHolder.pinKeyType,
				AccountInputType.USE_ACCT_HASH, // The way of input account
				// password
				acctHash,
				6, // The maximum length of the password can be
				// entered
				new byte[] { 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46,
						0x46, 0x46, 0x46 }, // Pin padding system
				true,
				"Please enter the PIN", // Display content
				30L, TimeUnit.SECONDS, listener);

		// The outcome reaches the caller only through the listener, never through this return
		// value.
		return null;
	}

	/**
	 * Returns the DeviceConnParams that connectDevice stored as the device bundle, or null when
	 * the shared manager has no device.
	 */
	private static DeviceConnParams getDeviceParams() {
		final Device device = deviceManager.getDevice();
		if (null == device) {
			return null;
		}
		return (DeviceConnParams) device.getBundle();

	}

	/**
	 * Initialises and connects the shared manager, then reports the outcome to the handler.
	 * Success sends -2 "Bluetooth Connected." and starts the monitor; an out-of-range reader sends
	 * 1008 and any other failure sends -1.
	 */
	private void connectDevice(final Context context,
			final String driverClass, final BlueToothV100ConnParams params,
			final DeviceEventListener<ConnectionCloseEvent> listener) {
		// init runs outside the try below, so an exception from it propagates to the constructor
		// thread, which disconnects and reports "Bluetooth Connection Failed".
		deviceManager.init(context, driverClass, params, listener);
		connParams = params;
		try {
			if (null != deviceManager) {
				deviceManager.connect();
				Device device = deviceManager.getDevice();
				// The bundle is where getDeviceParams and checkPinPrompt find the connection type
				// that decides whether PIN entry is offered.
				device.setBundle(connParams);
				handler.sendMessage(Message.obtain(handler,
						-2, "Bluetooth Connected."));
				// The monitor thread starts only after a connect that did not throw.
				startDeviceMonitor();
			} else {
				disconnectDevice();
				handler.sendMessage(Message.obtain(handler, 1008,
						"Card reader bluetooth not connected or not in range/switched off."));
			}
		} catch (final Exception e) {
			disconnectDevice();
			// DeviceOutofLineException gets code 1008 and a range message, so the caller can tell
			// an unreachable reader apart from the generic -1 failure.
			if (e instanceof DeviceOutofLineException) {
				handler.sendMessage(Message.obtain(handler, 1008,
						"Card reader bluetooth not connected or not in range/switched off."));
			} else {
				handler.sendMessage(Message.obtain(handler,
						-1,
						"Oops! Something went wrong. Please try again."));
			}
		}
	}

	/**
	 * Throws DeviceOutofLineException when the shared manager holds no device. openCard and
	 * readSwipe call it before using reader modules.
	 */
	private void ensureConnected() {
		synchronized (lock) {
			if (deviceManager == null || deviceManager.getDevice() == null) {
				throw new DeviceOutofLineException(
						"Unable to connect the equipment!");
			}
		}
	}

	/**
	 * The monitor runs on its own thread and receives this instance, so it works on the same
	 * shared state as the transaction.
	 */
	private void startDeviceMonitor() throws Exception {
		new Thread(new DeviceMonitorTask(PaymentProcessor.this)).start();
	}

	// start card transaction
	protected final void startCardTransaction() {
		// A reader that is not alive ends the transaction at once with "Device connection
		// refused", and no card prompt appears.
		if (deviceManager.getDevice().isAlive()) {
			final DeviceInfo sysInfo = deviceManager.getDevice()
					.getDeviceInfo();
			// A null serial number is treated as a broken reader, since every later request needs
			// it as the terminal id.
			terminalSerial = sysInfo.getSN();
			if (null == terminalSerial) {
				disconnectDevice();
				handler.sendMessage(Message.obtain(handler,
						-1,
						"Card reader is not in working condition. Please contact support team."));
				return;
			}
			// This pattern always shows two decimals: 150 formats as "150.00" and 0.5 as ".50",
			// because no integer digit is forced.
			DecimalFormat f = new DecimalFormat("#.00");
			// bigTransactionAmount is what openCard passes on to the EMV kernel and to the swipe
			// request. bigAmount is only for the prompt and adds the cashback. Example: amount
			// "100" with cashback "50" shows "INR 150.00" but passes 100.
			BigDecimal bigTransactionAmount = new BigDecimal(this.amount);
			BigDecimal bigAmount = new BigDecimal(this.amount);
			// A cashback given as null, empty or the text "null" adds nothing. Any other value
			// must parse as a number, and these lines run outside the try below, so a
			// NumberFormatException goes straight to the caller.
			if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
				if(cashbackAmount != null && !cashbackAmount.isEmpty()
						&& !cashbackAmount.equals("null")){
					bigAmount = bigAmount.add(new BigDecimal(cashbackAmount));
				}	
			}
			// With a DUKPT key loaded, the card is read at once. Without one, the EMV application
			// list is loaded instead and PostTask is started.
			if (sysInfo.isDUKPTkeyLoaded()) {
				// The battery value is parsed as a decimal integer and must be above 5. "5" or a
				// missing battery info ends the transaction with the low-battery warning.
				if (deviceManager.getDevice().getBatteryInfo() != null
						&& new BigInteger(deviceManager.getDevice()
								.getBatteryInfo().getElectricBattery())
								.intValue() > 5) {
					// Sent before the reader prompt so the caller can update its screen while
					// openCard blocks waiting for a card.
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-2, "Transaction Initiated"));
					try {
						OpenCardType[] bankCardTypes = new OpenCardType[] {
								OpenCardType.SWIPER,
								OpenCardType.ICCARD };
						// Offers both swipe and chip with a 60-second wait. openCard blocks until
						// the reader reports, so the exceptions below come from the read itself.
						openCard(
								bankCardTypes,
								"INR " + f.format(bigAmount)
								+ "\n\nPlease Insert/Swipe",
								bigTransactionAmount,
								60L,
								TimeUnit.SECONDS,
								CardRule.UN_ALLOW_LOWER);

					} catch(Exception ex){
						// Both a ProcessTimeoutException and a DeviceRTException whose message
						// contains "timeout" become the no-card message. A message containing
						// "Please Swipe the card again." is forwarded as written, and anything
						// else becomes the generic retry text. Every branch disconnects.
						if (ex instanceof ProcessTimeoutException) {
							disconnectDevice();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler,
									-1,
							"No Card is Swiped / Inserted. Please try again."));
						} else if (ex instanceof DeviceRTException) {
							if(ex.getMessage().contains("timeout")){
								disconnectDevice();
								handler.sendMessage(Message.obtain(
										PaymentProcessor.this.handler,
										-1,
										"No Card is Swiped / Inserted. Please try again."));
							} else {
								disconnectDevice();
								if (ex.getMessage().contains("Please Swipe the card again.")) {
									handler.sendMessage(Message.obtain(
											PaymentProcessor.this.handler,
											-1,
											ex.getMessage()));
								} else {
									handler.sendMessage(Message.obtain(
											PaymentProcessor.this.handler,
											-1,
											"Oops! Something went wrong. Please try again."));
								}
							}
						} else {
							disconnectDevice();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler,
									-1,
									"Oops! Something went wrong. Please try again."));
						}
					}
				} else {
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"Warning! Card reader battery is low."));
				}
			} else {
				// no DUKPT key loaded yet: configure the EMV AIDs
				try {
					// Each call throws when the reader rejects the entry, which skips the
					// remaining AIDs and startPostThread and goes to the catch that records FAIL.
					// The last argument groups the entries as 4, 32 and 136.
					addAidConfigWithType(EmvAids.AID_CORE4_1, 0, EmvAids.APP_VERSION_CORE4_1, EmvAids.TAC_DEFAULT_CORE4_1,
							EmvAids.TAC_ONLINE_CORE4_1, EmvAids.TAC_DENIAL_CORE4_1, EmvAids.FLOOR_LIMIT_CORE4_1,
							EmvAids.THRESHOLD_CORE4_1, 0, 0, EmvAids.DDOL_CORE4_1, 1, EmvAids.EC_LIMIT_CORE4_1,
							EmvAids.NCICC_FLOOR_CORE4_1, EmvAids.NCICC_TRANS_CORE4_1, EmvAids.NCICC_CVM_CORE4_1, 4);
					addAidConfigWithType(EmvAids.AID_CORE4_2, 0, EmvAids.APP_VERSION_CORE4_2, EmvAids.TAC_DEFAULT_CORE4_2,
							EmvAids.TAC_ONLINE_CORE4_2, EmvAids.TAC_DENIAL_CORE4_2, EmvAids.FLOOR_LIMIT_CORE4_2,
							EmvAids.THRESHOLD_CORE4_2, 0, 0, EmvAids.DDOL_CORE4_2, 1, EmvAids.EC_LIMIT_CORE4_2,
							EmvAids.NCICC_FLOOR_CORE4_2, EmvAids.NCICC_TRANS_CORE4_2, EmvAids.NCICC_CVM_CORE4_2, 4);
					addAidConfigWithType(EmvAids.AID_CORE4_3, 0, EmvAids.APP_VERSION_CORE4_3, EmvAids.TAC_DEFAULT_CORE4_3,
							EmvAids.TAC_ONLINE_CORE4_3, EmvAids.TAC_DENIAL_CORE4_3, EmvAids.FLOOR_LIMIT_CORE4_3,
							EmvAids.THRESHOLD_CORE4_3, 0, 0, EmvAids.DDOL_CORE4_3, 1, EmvAids.EC_LIMIT_CORE4_3,
							EmvAids.NCICC_FLOOR_CORE4_3, EmvAids.NCICC_TRANS_CORE4_3, EmvAids.NCICC_CVM_CORE4_3, 4);

					addAidConfigWithType(EmvAids.AID_CORE32_1, 0, EmvAids.APP_VERSION_CORE32_1, EmvAids.TAC_DEFAULT_CORE32_1,
							EmvAids.TAC_ONLINE_CORE32_1, EmvAids.TAC_DENIAL_CORE32_1, EmvAids.FLOOR_LIMIT_CORE32_1,
							EmvAids.THRESHOLD_CORE32_1, 0, 0, EmvAids.DDOL_CORE32_1, 1, EmvAids.EC_LIMIT_CORE32_1,
							EmvAids.NCICC_FLOOR_CORE32_1, EmvAids.NCICC_TRANS_CORE32_1, EmvAids.NCICC_CVM_CORE32_1, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_2, 0, EmvAids.APP_VERSION_CORE32_2, EmvAids.TAC_DEFAULT_CORE32_2,
							EmvAids.TAC_ONLINE_CORE32_2, EmvAids.TAC_DENIAL_CORE32_2, EmvAids.FLOOR_LIMIT_CORE32_2,
							EmvAids.THRESHOLD_CORE32_2, 0, 0, EmvAids.DDOL_CORE32_2, 1, EmvAids.EC_LIMIT_CORE32_2,
							EmvAids.NCICC_FLOOR_CORE32_2, EmvAids.NCICC_TRANS_CORE32_2, EmvAids.NCICC_CVM_CORE32_2, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_3, 0, EmvAids.APP_VERSION_CORE32_3, EmvAids.TAC_DEFAULT_CORE32_3,
							EmvAids.TAC_ONLINE_CORE32_3, EmvAids.TAC_DENIAL_CORE32_3, EmvAids.FLOOR_LIMIT_CORE32_3,
							EmvAids.THRESHOLD_CORE32_3, 0, 0, EmvAids.DDOL_CORE32_3, 1, EmvAids.EC_LIMIT_CORE32_3,
							EmvAids.NCICC_FLOOR_CORE32_3, EmvAids.NCICC_TRANS_CORE32_3, EmvAids.NCICC_CVM_CORE32_3, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_4, 0, EmvAids.APP_VERSION_CORE32_4, EmvAids.TAC_DEFAULT_CORE32_4,
							EmvAids.TAC_ONLINE_CORE32_4, EmvAids.TAC_DENIAL_CORE32_4, EmvAids.FLOOR_LIMIT_CORE32_4,
							EmvAids.THRESHOLD_CORE32_4, 0, 0, EmvAids.DDOL_CORE32_4, 1, EmvAids.EC_LIMIT_CORE32_4,
							EmvAids.NCICC_FLOOR_CORE32_4, EmvAids.NCICC_TRANS_CORE32_4, EmvAids.NCICC_CVM_CORE32_4, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_5, 0, EmvAids.APP_VERSION_CORE32_5, EmvAids.TAC_DEFAULT_CORE32_5,
							EmvAids.TAC_ONLINE_CORE32_5, EmvAids.TAC_DENIAL_CORE32_5, EmvAids.FLOOR_LIMIT_CORE32_5,
							EmvAids.THRESHOLD_CORE32_5, 0, 0, EmvAids.DDOL_CORE32_5, 1, EmvAids.EC_LIMIT_CORE32_5,
							EmvAids.NCICC_FLOOR_CORE32_5, EmvAids.NCICC_TRANS_CORE32_5, EmvAids.NCICC_CVM_CORE32_5, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_6, 0, EmvAids.APP_VERSION_CORE32_6, EmvAids.TAC_DEFAULT_CORE32_6,
							EmvAids.TAC_ONLINE_CORE32_6, EmvAids.TAC_DENIAL_CORE32_6, EmvAids.FLOOR_LIMIT_CORE32_6,
							EmvAids.THRESHOLD_CORE32_6, 0, 0, EmvAids.DDOL_CORE32_6, 1, EmvAids.EC_LIMIT_CORE32_6,
							EmvAids.NCICC_FLOOR_CORE32_6, EmvAids.NCICC_TRANS_CORE32_6, EmvAids.NCICC_CVM_CORE32_6, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_7, 0, EmvAids.APP_VERSION_CORE32_7, EmvAids.TAC_DEFAULT_CORE32_7,
							EmvAids.TAC_ONLINE_CORE32_7, EmvAids.TAC_DENIAL_CORE32_7, EmvAids.FLOOR_LIMIT_CORE32_7,
							EmvAids.THRESHOLD_CORE32_7, 0, 0, EmvAids.DDOL_CORE32_7, 1, EmvAids.EC_LIMIT_CORE32_7,
							EmvAids.NCICC_FLOOR_CORE32_7, EmvAids.NCICC_TRANS_CORE32_7, EmvAids.NCICC_CVM_CORE32_7, 32);

					// The seven CORE32 AIDs are added a second time, now with the _ALT contactless
					// floor, transaction and CVM limits.
					addAidConfigWithType(EmvAids.AID_CORE32_1, 0, EmvAids.APP_VERSION_CORE32_1, EmvAids.TAC_DEFAULT_CORE32_1,
							EmvAids.TAC_ONLINE_CORE32_1, EmvAids.TAC_DENIAL_CORE32_1, EmvAids.FLOOR_LIMIT_CORE32_1,
							EmvAids.THRESHOLD_CORE32_1, 0, 0, EmvAids.DDOL_CORE32_1, 1, EmvAids.EC_LIMIT_CORE32_1,
							EmvAids.NCICC_FLOOR_CORE32_ALT_1, EmvAids.NCICC_TRANS_CORE32_ALT_1, EmvAids.NCICC_CVM_CORE32_ALT_1, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_2, 0, EmvAids.APP_VERSION_CORE32_2, EmvAids.TAC_DEFAULT_CORE32_2,
							EmvAids.TAC_ONLINE_CORE32_2, EmvAids.TAC_DENIAL_CORE32_2, EmvAids.FLOOR_LIMIT_CORE32_2,
							EmvAids.THRESHOLD_CORE32_2, 0, 0, EmvAids.DDOL_CORE32_2, 1, EmvAids.EC_LIMIT_CORE32_2,
							EmvAids.NCICC_FLOOR_CORE32_ALT_2, EmvAids.NCICC_TRANS_CORE32_ALT_2, EmvAids.NCICC_CVM_CORE32_ALT_2, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_3, 0, EmvAids.APP_VERSION_CORE32_3, EmvAids.TAC_DEFAULT_CORE32_3,
							EmvAids.TAC_ONLINE_CORE32_3, EmvAids.TAC_DENIAL_CORE32_3, EmvAids.FLOOR_LIMIT_CORE32_3,
							EmvAids.THRESHOLD_CORE32_3, 0, 0, EmvAids.DDOL_CORE32_3, 1, EmvAids.EC_LIMIT_CORE32_3,
							EmvAids.NCICC_FLOOR_CORE32_ALT_3, EmvAids.NCICC_TRANS_CORE32_ALT_3, EmvAids.NCICC_CVM_CORE32_ALT_3, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_4, 0, EmvAids.APP_VERSION_CORE32_4, EmvAids.TAC_DEFAULT_CORE32_4,
							EmvAids.TAC_ONLINE_CORE32_4, EmvAids.TAC_DENIAL_CORE32_4, EmvAids.FLOOR_LIMIT_CORE32_4,
							EmvAids.THRESHOLD_CORE32_4, 0, 0, EmvAids.DDOL_CORE32_4, 1, EmvAids.EC_LIMIT_CORE32_4,
							EmvAids.NCICC_FLOOR_CORE32_ALT_4, EmvAids.NCICC_TRANS_CORE32_ALT_4, EmvAids.NCICC_CVM_CORE32_ALT_4, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_5, 0, EmvAids.APP_VERSION_CORE32_5, EmvAids.TAC_DEFAULT_CORE32_5,
							EmvAids.TAC_ONLINE_CORE32_5, EmvAids.TAC_DENIAL_CORE32_5, EmvAids.FLOOR_LIMIT_CORE32_5,
							EmvAids.THRESHOLD_CORE32_5, 0, 0, EmvAids.DDOL_CORE32_5, 1, EmvAids.EC_LIMIT_CORE32_5,
							EmvAids.NCICC_FLOOR_CORE32_ALT_5, EmvAids.NCICC_TRANS_CORE32_ALT_5, EmvAids.NCICC_CVM_CORE32_ALT_5, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_6, 0, EmvAids.APP_VERSION_CORE32_6, EmvAids.TAC_DEFAULT_CORE32_6,
							EmvAids.TAC_ONLINE_CORE32_6, EmvAids.TAC_DENIAL_CORE32_6, EmvAids.FLOOR_LIMIT_CORE32_6,
							EmvAids.THRESHOLD_CORE32_6, 0, 0, EmvAids.DDOL_CORE32_6, 1, EmvAids.EC_LIMIT_CORE32_6,
							EmvAids.NCICC_FLOOR_CORE32_ALT_6, EmvAids.NCICC_TRANS_CORE32_ALT_6, EmvAids.NCICC_CVM_CORE32_ALT_6, 32);
					addAidConfigWithType(EmvAids.AID_CORE32_7, 0, EmvAids.APP_VERSION_CORE32_7, EmvAids.TAC_DEFAULT_CORE32_7,
							EmvAids.TAC_ONLINE_CORE32_7, EmvAids.TAC_DENIAL_CORE32_7, EmvAids.FLOOR_LIMIT_CORE32_7,
							EmvAids.THRESHOLD_CORE32_7, 0, 0, EmvAids.DDOL_CORE32_7, 1, EmvAids.EC_LIMIT_CORE32_7,
							EmvAids.NCICC_FLOOR_CORE32_ALT_7, EmvAids.NCICC_TRANS_CORE32_ALT_7, EmvAids.NCICC_CVM_CORE32_ALT_7, 32);

					addAidConfigWithType(EmvAids.AID_CORE136_1, 0, EmvAids.APP_VERSION_CORE136_1, EmvAids.TAC_DEFAULT_CORE136_1,
							EmvAids.TAC_ONLINE_CORE136_1, EmvAids.TAC_DENIAL_CORE136_1, EmvAids.FLOOR_LIMIT_CORE136_1,
							EmvAids.THRESHOLD_CORE136_1, 0, 0, EmvAids.DDOL_CORE136_1, 1, EmvAids.EC_LIMIT_CORE136_1,
							EmvAids.NCICC_FLOOR_CORE136_1, EmvAids.NCICC_TRANS_CORE136_1, EmvAids.NCICC_CVM_CORE136_1, 136);
					addAidConfigWithType(EmvAids.AID_CORE136_2, 0, EmvAids.APP_VERSION_CORE136_2, EmvAids.TAC_DEFAULT_CORE136_2,
							EmvAids.TAC_ONLINE_CORE136_2, EmvAids.TAC_DENIAL_CORE136_2, EmvAids.FLOOR_LIMIT_CORE136_2,
							EmvAids.THRESHOLD_CORE136_2, 0, 0, EmvAids.DDOL_CORE136_2, 1, EmvAids.EC_LIMIT_CORE136_2,
							EmvAids.NCICC_FLOOR_CORE136_2, EmvAids.NCICC_TRANS_CORE136_2, EmvAids.NCICC_CVM_CORE136_2, 136);
					addAidConfigWithType(EmvAids.AID_CORE136_3, 0, EmvAids.APP_VERSION_CORE136_3, EmvAids.TAC_DEFAULT_CORE136_3,
							EmvAids.TAC_ONLINE_CORE136_3, EmvAids.TAC_DENIAL_CORE136_3, EmvAids.FLOOR_LIMIT_CORE136_3,
							EmvAids.THRESHOLD_CORE136_3, 0, 0, EmvAids.DDOL_CORE136_3, 1, EmvAids.EC_LIMIT_CORE136_3,
							EmvAids.NCICC_FLOOR_CORE136_3, EmvAids.NCICC_TRANS_CORE136_3, EmvAids.NCICC_CVM_CORE136_3, 136);
					addAidConfigWithType(EmvAids.AID_CORE136_4, 0, EmvAids.APP_VERSION_CORE136_4, EmvAids.TAC_DEFAULT_CORE136_4,
							EmvAids.TAC_ONLINE_CORE136_4, EmvAids.TAC_DENIAL_CORE136_4, EmvAids.FLOOR_LIMIT_CORE136_4,
							EmvAids.THRESHOLD_CORE136_4, 0, 0, EmvAids.DDOL_CORE136_4, 1, EmvAids.EC_LIMIT_CORE136_4,
							EmvAids.NCICC_FLOOR_CORE136_4, EmvAids.NCICC_TRANS_CORE136_4, EmvAids.NCICC_CVM_CORE136_4, 136);
					addAidConfigWithType(EmvAids.AID_CORE136_5, 0, EmvAids.APP_VERSION_CORE136_5, EmvAids.TAC_DEFAULT_CORE136_5,
							EmvAids.TAC_ONLINE_CORE136_5, EmvAids.TAC_DENIAL_CORE136_5, EmvAids.FLOOR_LIMIT_CORE136_5,
							EmvAids.THRESHOLD_CORE136_5, 0, 0, EmvAids.DDOL_CORE136_5, 1, EmvAids.EC_LIMIT_CORE136_5,
							EmvAids.NCICC_FLOOR_CORE136_5, EmvAids.NCICC_TRANS_CORE136_5, EmvAids.NCICC_CVM_CORE136_5, 136);
					addAidConfigWithType(EmvAids.AID_CORE136_6, 0, EmvAids.APP_VERSION_CORE136_6, EmvAids.TAC_DEFAULT_CORE136_6,
							EmvAids.TAC_ONLINE_CORE136_6, EmvAids.TAC_DENIAL_CORE136_6, EmvAids.FLOOR_LIMIT_CORE136_6,
							EmvAids.THRESHOLD_CORE136_6, 0, 0, EmvAids.DDOL_CORE136_6, 1, EmvAids.EC_LIMIT_CORE136_6,
							EmvAids.NCICC_FLOOR_CORE136_6, EmvAids.NCICC_TRANS_CORE136_6, EmvAids.NCICC_CVM_CORE136_6, 136);

					// These two entries go through addAidConfig, the only path that also loads
					// risk-management data.
					addAidConfig(EmvAids.AID_CORE8_1, 0, EmvAids.APP_VERSION_CORE8_1, EmvAids.TAC_DEFAULT_CORE8_1,
							EmvAids.TAC_ONLINE_CORE8_1, EmvAids.TAC_DENIAL_CORE8_1, EmvAids.FLOOR_LIMIT_CORE8_1,
							EmvAids.THRESHOLD_CORE8_1, 0, 0, EmvAids.DDOL_CORE8_1, 1, EmvAids.EC_LIMIT_CORE8_1,
							EmvAids.NCICC_FLOOR_CORE8_1, EmvAids.NCICC_TRANS_CORE8_1, EmvAids.NCICC_CVM_CORE8_1, 0x8,
							EmvAids.RISK_DATA_CORE8_1);
					addAidConfig(EmvAids.AID_CORE8_2, 0, EmvAids.APP_VERSION_CORE8_2, EmvAids.TAC_DEFAULT_CORE8_2,
							EmvAids.TAC_ONLINE_CORE8_2, EmvAids.TAC_DENIAL_CORE8_2, EmvAids.FLOOR_LIMIT_CORE8_2,
							EmvAids.THRESHOLD_CORE8_2, 0, 0, EmvAids.DDOL_CORE8_2, 1, EmvAids.EC_LIMIT_CORE8_2,
							EmvAids.NCICC_FLOOR_CORE8_2, EmvAids.NCICC_TRANS_CORE8_2, EmvAids.NCICC_CVM_CORE8_2, 0x8,
							EmvAids.RISK_DATA_CORE8_2);

					// Reached only when every AID above was accepted.
					startPostThread();

				} catch (Exception e) {
					// The FAIL status is saved under the terminal serial and committed before the
					// message is sent, so the stored status is already updated when the handler
					// runs.
					disconnectDevice();
					sessionHelper.saveStatus(
							terminalSerial, "FAIL");
					sessionHelper.commit();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1, e.getMessage()));
				}
			}
		} else {
			// Reached when the device is not alive.
			disconnectDevice();
			handler.sendMessage(Message.obtain(
					PaymentProcessor.this.handler,
					-1, "Device connection refused"));
		}
	}

	/**
	 * Opens the reader and blocks until a card is presented. A swipe is read and passed to
	 * handleSwipe. A chip configures online PIN and encryption and starts the EMV kernel, whose
	 * results then arrive only through EmvListener. A user cancel, an interrupt or an empty result
	 * is reported as a cancellation rather than thrown.
	 */
	private void openCard(OpenCardType[] cardType, String promptMessage,
			BigDecimal amount, long timeout, TimeUnit unit, CardRule cardRule)
					throws Exception {
		// Fails fast with DeviceOutofLineException when the shared manager lost its device, before
		// any module lookup.
		ensureConnected();
		final CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);
		// A device with no card-reader module yields code 1003, which the callers turn into the
		// generic retry message.
		if (null == cardReader) {
			throw new DeviceRTException(1003,
					"Card not supported");
		}

		// openCardReader returns at once and the outcome arrives in this listener, so the await
		// below turns the call into a blocking one.
		CompletionListener<OpenCardReaderEvent> openReaderEventCompletionListener = new CompletionListener<OpenCardReaderEvent>();
		cardReader.openCardReader(cardType, 60L, // time-out
				unit, // time unit
				promptMessage,
				cardRule,
				openReaderEventCompletionListener);

		// An interrupt cancels the pending read on the reader before reporting, so the device
		// stops waiting for a card. The finally clears the screen on both the normal and the
		// interrupted exit.
		try {
			openReaderEventCompletionListener.await();
		} catch (InterruptedException e) {
			cardReader.cancelCardRead();
			notifyCancelled();
			return;
		} finally {
			clearScreen();
		}
		// A null result means the user cancelled. Other failures are thrown from inside
		// checkOpenEvent with 1003 as the default code.
		OpenCardReaderEvent cardEvent = checkOpenEvent(
				openReaderEventCompletionListener.event,
				1003);
		if (cardEvent == null) {
			notifyCancelled();
			return;
		}

		ModuleType[] openedCardReaders = cardEvent.getOpenedCardReaders();
		// A success with no opened reader is treated as a cancellation.
		if (openedCardReaders == null || openedCardReaders.length <= 0) {
			notifyCancelled();
			return;
		}
		// The code handles exactly one reader type per read; two or more is an error with code
		// 1003.
		if (openedCardReaders.length > 1) {
			throw new DeviceRTException(1003,
					"Should return only one type of cardread action!but is "
							+ openedCardReaders.length);
		}
		// A failed swipe is raised with the exact text "Please Swipe the card again.", which the
		// callers match to show it to the user as written.
		if (openedCardReaders[0].equals(ModuleType.COMMON_SWIPER)) {
			if (cardEvent.getCardResultType() == CardResultType.SWIPE_CARD_FAILED) {
				throw new DeviceRTException(
						1003,
						"Please Swipe the card again.");
			}
			// readSwipe already throws for any non-success result, so the check below only sees
			// results that readSwipe let through.
			final SwipResult encryptResult = readSwipe(0);
			if (encryptResult.getRsltType() != SwipResultType.SUCCESS) {
				throw new DeviceRTException(
						1003,
						"Please Swipe the card again."
								+ encryptResult.getRsltType());
			} else {
				// The swipe request carries the transaction amount without cashback. handleSwipe
				// adds the cashback field separately for that transaction type.
				handleSwipe(encryptResult, amount);
			}
		} else if (openedCardReaders[0].equals(ModuleType.COMMON_ICCARD)) {
			// emv
			final EmvModule emv = (EmvModule) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_EMV);

			// These settings match the swipe PIN entry: working key 3, a maximum of six digits and
			// a 30-second timeout, here with DUKPT management so the kernel can take an online
			// PIN.
			final OnlinePinConfig onlinePinConfig = new OnlinePinConfig();
			onlinePinConfig.setWorkingKey(new WorkingKey(3));
			onlinePinConfig.setPinManageType(PinManageType.DUKPT);
			onlinePinConfig.setPinPadding(new byte[] { 0x46, 0x46, 0x46, 0x46,
					0x46, 0x46, 0x46, 0x46, 0x46, 0x46 });
			onlinePinConfig.setDisplayContent("Please enter the PIN");
			onlinePinConfig.setTimeout(30);
			onlinePinConfig.setInputMaxLen(6);
			onlinePinConfig.setEnterEnabled(true);
			emv.setOnlinePinConfig(onlinePinConfig);
			// The plain tag list is the thirteen tags of tagList followed by 5A, and the cipher
			// list starts with the same thirteen tags. The reader is told which tags stay readable
			// and which are encrypted under key index 2.
			PBOCEncryConfig pbocEncryConfig = new PBOCEncryConfig();
			pbocEncryConfig
			.setCipherTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E5A579F10828E5F259F079F0D9F0E9F0F9F269F279F369C9F339F379F399F40959B845F2A5F349F099F1A9F1E9F355F28509F088A9F4CDF31DF75DF76DF36");
			pbocEncryConfig
			.setPlainTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E5A");
			pbocEncryConfig.setEncryptAlgorithm("BY_MCP_MODEL");
			pbocEncryConfig.setKeyIndex(2);

			emv.setPBOCEncryConfig(pbocEncryConfig);

			// A fresh EmvListener per session. From here the transaction continues only in its
			// callbacks, and openCard returns as soon as startEmv is called.
			final EmvTransController session = emv
					.getEmvTransController(new EmvListener());

			// Each transaction type passes its own pair of leading integers to startEmv. For cash
			// back, cashbackAmount must parse as a number here; the null and "null" checks used
			// for the prompt amount do not apply.
			if ("Sale with cash back".equalsIgnoreCase(transactionType)) {

				session.startEmv(0, 4, amount,
						new BigDecimal(cashbackAmount), false);
			} else if ("Cash @ POS".equalsIgnoreCase(transactionType)) {
				session.startEmv(1, 3,
						amount, false);
			} else if ("Pre Auth".equalsIgnoreCase(transactionType)) {
				session.startEmv(0, 12,
						amount, false);
			} else {
				// Any other transaction type, EMI included, uses this default call.
				session.startEmv(0, 1,
						amount, false);
			}
		}
	}

	/**
	 * Runs a swipe-only read and is called by onFallback after a chip failure. The prompt amount
	 * again adds cashback while the request carries the plain amount. Exceptions are mapped to the
	 * same messages as in startCardTransaction.
	 */
	public final void startSwipeTransaction() {
		DecimalFormat f = new DecimalFormat("#.00");
		BigDecimal bigTransactionAmount = new BigDecimal(this.amount);
		BigDecimal bigAmount = new BigDecimal(this.amount);
		if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
			if(cashbackAmount != null && !cashbackAmount.isEmpty()
					&& !cashbackAmount.equals("null")){
				bigAmount = bigAmount.add(new BigDecimal(cashbackAmount));
			}	
		}
		try {
			// Only the swiper is offered, so a fallback cannot loop back into another chip read.
			OpenCardType[] bankCardTypes = new OpenCardType[] {
					OpenCardType.SWIPER };
			openCard(
					bankCardTypes,
					"INR " + f.format(bigAmount) + "\n\nPlease Swipe the card",
					bigTransactionAmount,
					60L, TimeUnit.SECONDS,
					CardRule.UN_ALLOW_LOWER);
		} catch(Exception ex){
			// The timeout and swipe-again checks call getMessage on the exception, so they rely on
			// DeviceRTException carrying a message.
			if (ex instanceof ProcessTimeoutException) {
				disconnectDevice();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler,
						-1,
				"No Card is Swiped / Inserted. Please try again."));
			} else if (ex instanceof DeviceRTException) {
				if(ex.getMessage().contains("timeout")){
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							"No Card is Swiped / Inserted. Please try again."));
				} else {
					if (ex.getMessage().contains("Please Swipe the card again.")) {
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								ex.getMessage()));
					} else {
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								"Oops! Something went wrong. Please try again."));
					}
					disconnectDevice();
				}
			} else {
				disconnectDevice();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler,
						-1,
						"Oops! Something went wrong. Please try again."));
			} 
		}
	}

	/**
	 * Receives the EMV kernel's callbacks for one chip session. It reads and writes the outer
	 * instance's hostRequest, hostResponse, emvResultData and pinReceived, and ends each path by
	 * reporting through the handler or by starting RequestTask.
	 */
	private final class EmvListener implements EmvControllerListener {
		@Override
		public final void onEmvFinished(boolean approved, EmvTransInfo transInfo)
				throws Exception {
			// An execute result of 0xfc is reported to the user as "Transaction cancelled by
			// Merchant/Customer." and nothing is sent to the host.
			if (transInfo.getExecuteRslt() == 0xfc) {
				disconnectDevice();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler,
						-1,
				"Transaction cancelled by Merchant/Customer."));
			} else if (approved) {
				// The approval flag is set before the data is built and the thread starts, so
				// RequestTask sees a complete request.
				hostRequest.setTransactionApproved(true);
				emvResultData = buildEmvData(transInfo, tagList);
				startRequestThread();
			} else {
				// The error code is read as a four-byte integer. -5 is shown as "Application
				// Blocked", -18 as "Card Blocked", and other codes fall through to the
				// execute-result check.
				int errCode = ISOUtils.bytesToInt(transInfo.getErrorcode(), 0, 4,
						false);
				if (errCode == -5) {
					try {
						disconnectDevice();
						showMessage("Application Blocked");
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								"Application Blocked"));
					} catch (final Exception showAppFailedException) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								showAppFailedException.getMessage()));
					}
				} else if (errCode == -18) {
					try {
						disconnectDevice();
						showMessage("Card Blocked");
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
						"Card Blocked"));
					} catch (final Exception showAppFailedException) {
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								showAppFailedException.getMessage()));
					}
				} else if ((transInfo.getExecuteRslt() == 2) && !pinReceived) {
					// Execute result 2 before any host answer is shown and reported as a local
					// denial. After onRequestOnline has set pinReceived, the same result falls to
					// the last branch and is sent to the host with the approval flag false.
					try {
						showMessage("The transaction is denial.");
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
						"The transaction is denial."));
					} catch (final Exception showAppFailedException) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler,
								-1,
								showAppFailedException.getMessage()));
					}
				} else {
					// Declined results that reach this point are still built into EMV data and
					// sent through RequestTask, only with the approval flag cleared.
					hostRequest.setTransactionApproved(false);
					emvResultData = buildEmvData(transInfo, tagList);
					startRequestThread();
				}
			}
		}

		/**
		 * onError treats a kernel exception whose message contains "timeout" as a time-out. A null
		 * message or any other text gives the generic retry text, and both paths disconnect.
		 */
		@Override
		public final void onError(EmvTransController controller, Exception exception) {
			if(exception.getMessage() != null && exception.getMessage().contains("timeout")){
				disconnectDevice();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler,
						-1,
						"Transaction time out!"));
			} else {
				disconnectDevice();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler,
						-1,
						"Oops! Something went wrong. Please try again."));
			}
		}

		/**
		 * The flag is stored as the string "true" on the shared request before the swipe read
		 * starts, so the swipe that follows is posted as a fallback.
		 */
		@Override
		public final void onFallback(EmvTransInfo transInfo) throws Exception {
			hostRequest.setIsFallbackTransaction("true");
			startSwipeTransaction();
		}

		/**
		 * A card-blocked error code (-18) stops the session without contacting the host. The null
		 * check keeps bytesToInt from reading a missing error code.
		 */
		@Override
		public final void onRequestOnline(final EmvTransController controller, final EmvTransInfo transInfo) throws Exception {
			if (transInfo.getErrorcode() != null
					&& ISOUtils.bytesToInt(transInfo.getErrorcode(), 0, 4,
							false) == -18) {
				try {
					disconnectDevice();
					showMessage("Card Blocked");
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
					"Card Blocked"));
				} catch (final Exception showAppFailedException) {
					disconnectDevice();
					handler.sendMessage(Message.obtain(
							PaymentProcessor.this.handler,
							-1,
							showAppFailedException.getMessage()));
				}
			} else {

				// The host call runs on its own thread, so this callback returns to the kernel
				// while the network request is in flight.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The built hex string is turned back into bytes for the request's ICC
							// data, and the request is marked as EMV.
							String emvData = buildEmvData(transInfo,
									tagList);

							hostRequest.setIccData(ISOUtil.hex2byte(emvData));
							hostRequest.setTerminalId(terminalSerial);
							hostRequest.setEMVTransaction(true);
							// On a non-200 reply sendHostRequest already clears the screen,
							// disconnects and reports. It does not throw, so execution continues
							// and the null check below decides what follows.
							sendHostRequest(hostRequest);
							// The second issuance is sent only when the host returned ICC data.
							// Without it, nothing more is sent to the kernel from here.
							if (hostResponse != null
									&& hostResponse.getICCData() != null) {
								String iccData = ISOUtil
										.hexString(hostResponse.getICCData());
								// Marks that the host has answered. A later decline from the
								// kernel then goes to the host instead of being shown locally.
								pinReceived = true;
								SimpleTLVPackage pkg = new SimpleTLVPackage();
								// The hex ICC data is converted to BCD bytes and parsed as TLV, so
								// each issuer tag can be picked out by number.
								pkg.unpack(ISOUtils
										.str2bcd(iccData, true));
								SecondIssuanceRequest issuanceRequest = new SecondIssuanceRequest();
								// The authorisation code, the issuer authentication data and the
								// response code come from tags 0x89, 0x91 and 0x8A. The response
								// code becomes a String using the platform default charset.
								issuanceRequest.setAuthorisationCode(pkg
										.getValue(0x89));
								issuanceRequest.setIssuerAuthenticationData(pkg
										.getValue(0x91));
								issuanceRequest
								.setAuthorisationResponseCode(new String(
										pkg.getValue(0x8A)));
								// Issuer script templates 0x71 and 0x72 are optional and are set
								// only when the host sent them.
								if (pkg.getValue(0x71) != null) {
									issuanceRequest.setIssuerScriptTemplate1(pkg
											.getValue(0x71));
								}
								if (pkg.getValue(0x72) != null) {
									issuanceRequest.setIssuerScriptTemplate2(pkg
											.getValue(0x72));
								}
								// Hands the host's answer back to the same controller that asked
								// to go online.
								controller.secondIssuance(issuanceRequest);
							}
						} catch (final ServiceCallException serviceCallException) {
							clearScreen();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler, 1034,
									serviceCallException.getMessage()));
							disconnectDevice();
						} catch (final Exception exp) {
							clearScreen();
							disconnectDevice();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler, 1034,
									exp.getMessage()));
						}
					}
				}).start();
			}
		}

		@Override
		public void onRequestSelectApplication(EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {

		}

		@Override
		public void onRequestPinEntry(EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {

		}

		@Override
		public void onRequestTransferConfirm(EmvTransController controller,
				EmvTransInfo transInfo) throws Exception {

		}
	}

	/**
	 * Disconnects and reports a cancellation. Used for user cancel, interrupt and empty reader
	 * results in openCard.
	 */
	private void notifyCancelled() {
		disconnectDevice();
		handler.sendMessage(Message.obtain(
				PaymentProcessor.this.handler,
				-1,
				"Transaction cancelled by Merchant/Customer."));

	}

	/**
	 * Checks the result of opening the card reader.
	 * 
	 * @param event
	 *            AbstractProcessDeviceEvent
	 * @param defaultErrCode
	 *            int
	 * @return the event when it succeeded, null when the user cancelled
	 */
	private static <T extends AbstractProcessDeviceEvent> T checkOpenEvent(
			final T event, final int defaultErrCode) {
		// A failed event gives null only for a user cancel. Without an exception it throws
		// DeviceRTException -100 with the default code in the text. A RuntimeException is rethrown
		// unchanged, and a checked one is wrapped with the default code.
		if (!event.isSuccess()) {
			if (event.isUserCanceled()) {
				return null;
			} else if (null == event.getException()) {
				throw new DeviceRTException(
						-100,
						new StringBuilder("Unknown exception!defaultExCode:")
						.append(defaultErrCode).toString());
			} else if (event.getException() instanceof RuntimeException) {
				throw (RuntimeException) event.getException();
			} else {
				throw new DeviceRTException(defaultErrCode,
						"Open card reader meet error!", event.getException());
			}
		}
		return event;
	}

	/**
	 * Clears the device screen; disconnects the device when that fails.
	 */
	public final void clearScreen() {
		// A failure to clear the screen disconnects the device but sends nothing to the handler,
		// so the caller learns of it only from later calls.
		try {
			final LCD lcd = (LCD) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_LCD);
			if (null != lcd) {
				lcd.clearScreen();
			}
		} catch (final Exception clearScreenFailedException) {
			disconnectDevice();
		}
	}

	/**
	 * Fetches the server time with the stored user id and a token saved under the key formed by
	 * that user id followed by "token".
	 */
	private void fetchServerTime() throws ServiceCallException {
		BaseVO baseVO = new BaseVO();
		baseVO.setUserId(sessionHelper.getUserId(sessionHelper
				.getUserKey()));
		baseVO.setToken(sessionHelper.getValue(sessionHelper
				.getUserId(sessionHelper.getUserKey()) + "token"));
		httpResponse = ServiceClient.postBaseRequest(
				"https://secure.payments.example/mpaysdk/V1.2" + serverTimePath, baseVO);
		byte[] responseStream = httpResponse.getBody();
		// A 200 reply with no body leaves serverTime unchanged. A non-200 reply throws
		// ServiceCallException carrying the parsed error text.
		if (httpResponse.getStatusCode() == 200) {
			if (responseStream != null) {
				BaseVO response = (BaseVO) JsonMapper.fromJson(
						responseStream, new BaseVO());
				serverTime = response.getServerTime();
			}
		} else {
			throw new ServiceCallException(
					ErrorMessageParser.parse(responseStream));
		}
	}

	/**
	 * Static, and it acts on the manager shared by every instance, so any instance's failure path
	 * closes the connection for all of them.
	 */
	public final static void disconnectDevice() {
		if (null != deviceManager) {
			deviceManager.disconnect();
		}
	}

	/**
	 * Only a failure to create or start the thread lands in this catch. Exceptions inside
	 * RequestTask happen on the new thread and are not seen here.
	 */
	private void startRequestThread() {
		try {
			new Thread(new RequestTask(PaymentProcessor.this)).start();
		} catch (Exception e) {
			disconnectDevice();
			handler.sendMessage(Message.obtain(
					PaymentProcessor.this.handler,
					-1,
					"Technical error. Please try again."));
		}
	}

	/**
	 * Clears the LCD and draws the message with a time argument of 5. A display failure
	 * disconnects the device without notifying the handler.
	 */
	protected final void showMessage(String message) {
		try {
			final LCD lcd = (LCD) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_LCD);
			if (null != lcd) {
				lcd.clearScreen();
				lcd.drawWithinTime(message, 5);
			}
		} catch (final Exception showAppFailedException) {
			disconnectDevice();
		}
	}

	/**
	 * Reads all three tracks encrypted with working key index 1 in the "BY_MCP_MODEL" algorithm.
	 * Any non-success result is thrown as code 1003 "Deal to cancel" instead of being returned.
	 */
	private SwipResult readSwipe(int index) throws InterruptedException {
		final Swiper swiper = (Swiper) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_SWIPER);

		{
			ensureConnected();
            SwipResult swipResult = swiper.readEncryptResult(new SwiperReadModel[] { SwiperReadModel.READ_FIRST_TRACK,
                    SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK }, new WorkingKey(1),
                    "BY_MCP_MODEL");
			if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
				throw new DeviceRTException(1003,
						"Deal to cancel");
			} else {
				return swipResult;
			}

		}
	}

	/**
	 * Copies the swipe into the shared hostRequest, then asks the server on a new thread whether a
	 * PIN is needed. Any failure there disconnects and reports -1 with the exception's message.
	 */
	private void handleSwipe(final SwipResult swipResult, final BigDecimal bigAmount) {
		if (swipResult != null) {
			byte[] track1 = swipResult.getFirstTrackData();
			byte[] track2 = swipResult.getSecondTrackData();
			// The request amount is the BigDecimal passed in by openCard, which excludes cashback,
			// formatted from its toString form.
			hostRequest.setAmount(AmountFormatter.format(bigAmount.toString()));
			// The KSN and the tracks are sent as hex strings. A missing track stays null instead
			// of becoming an empty string.
			hostRequest.setKsn(ISOUtils.hexString(swipResult.getKsn()));
			hostRequest.setTrack1(track1 == null ? null : ISOUtils
					.hexString(track1));
			hostRequest.setTrack2(track2 == null ? null : ISOUtils
					.hexString(track2));
			hostRequest.setEMVTransaction(false);
			hostRequest.setTerminalId(terminalSerial);
			hostRequest.setServiceCode(swipResult.getServiceCode());
			hostRequest.setCardExpireDate(swipResult.getValidDate());
			// Only the cash-back type adds the cashback amount to a swipe request. Cash @ POS
			// instead fills the same field with the full amount in sendHostRequest.
			if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
				hostRequest
				.setCashbackAmount(AmountFormatter
						.format(cashbackAmount));
			}
			// The account number the reader reports for the swipe is what goes out as the masked
			// PAN, both here and in the PIN-check request.
			hostRequest.setMaskedPan(swipResult.getAccount().getAcctNo());
			// The PIN check runs off the calling thread, so handleSwipe returns at once and the
			// result reaches the caller only through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The PIN-check request carries the masked PAN, service code and terminal
						// id. checkPinPrompt adds the user id and token.
						SwipePinAndSchemeVO vo = new SwipePinAndSchemeVO();
						vo.setMaskedPan(swipResult.getAccount().getAcctNo());
						vo.setServiceCode(swipResult.getServiceCode());
						vo.setTerminalId(terminalSerial);
						checkPinPrompt(vo, swipResult, bigAmount);

					} catch (final ServiceCallException serviceCallException) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler, -1,
								serviceCallException.getMessage()));
					} catch (IOException e) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler, -1,
								e.getMessage()));
					} catch (MiuraException e) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler, -1,
								e.getMessage()));
					} catch (Exception exp) {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler, -1,
								exp.getMessage()));
					}
				}
			}).start();
		} else {
			// A null swipe result is reported before the disconnect, and the server is never asked
			// about a PIN.
			handler.sendMessage(Message.obtain(handler, -1,
					"No data received from card, Please try again."));
			disconnectDevice();
		}
	}

	/**
	 * Asks the server whether this swipe needs a PIN. If so, PIN entry starts on the reader and
	 * its outcome goes to PinCallback. If not, NoPinTask runs on a new thread. A non-200 or
	 * bodiless reply throws ServiceCallException to the thread in handleSwipe.
	 */
	private void checkPinPrompt(SwipePinAndSchemeVO vo, SwipResult swipResult,
			BigDecimal bigAmount) throws ServiceCallException, IOException,
			MiuraException {
		vo.setUserId(sessionHelper.getUserId(sessionHelper
				.getUserKey()));
		vo.setToken(sessionHelper.getValue(sessionHelper
				.getUserId(sessionHelper.getUserKey()) + "token"));
		// The response is kept in the shared httpResponse field, where other code on this instance
		// can read the last server reply.
		httpResponse = ServiceClient.postPinPromptCheck(vo,
				"https://secure.payments.example/mpaysdk/V1.2" + pinPromptNeededPath);
		byte[] responseStream = httpResponse.getBody();
		if (httpResponse != null) {
			if (httpResponse.getStatusCode() == 200 && responseStream != null) {
				swipePinScheme = new SwipePinAndSchemeVO();
				swipePinScheme = (SwipePinAndSchemeVO) JsonMapper.fromJson(responseStream,
						swipePinScheme);
				// The server's pin flag alone decides the path. The reader is asked for a PIN only
				// when the flag is true.
				if (swipePinScheme.isPinFlag()) {
					try {
						Device device = deviceManager.getDevice();
						DeviceConnParams params = device == null ? null
								: (DeviceConnParams) device.getBundle();
						// With no connection parameters in the device bundle, neither PIN entry
						// nor NoPinTask is started.
						if (null == params) {
						} else if (DeviceConnType.IM81CONNECTOR_V100 != params
								.getConnectType() && bigAmount != null) {

							String acctHash = swipResult.getAccount()
									.getAcctHashId();
							DeviceEventListener<PinInputEvent> listener = new PinCallback(
									PaymentProcessor.this);
							// A missing account hash throws code 1004, and the catch below turns
							// it into a -1 message with disconnect.
							if (acctHash == null) {
								throw new DeviceRTException(
										1004,
										"AcctHash should not be null!");
							}
							final PinInput pin = (PinInput) deviceManager
									.getDevice().getStandardModule(
											ModuleType.COMMON_PININPUT);
							final WorkingKey pinKey = new WorkingKey(3);
							// Uses the same key index, length and timeout as startPinInput. The
							// PIN result reaches PinCallback, which takes the transaction forward
							// from there.
							pin.startStandardPinInput(
									pinKey,
									KeyHolder.pinKeyType,
									AccountInputType.USE_ACCT_HASH, // The way
																	// of input
																	// account
																	// password
									acctHash,
									6, // The maximum length of
										// the password can be
										// entered
									new byte[] { 0x46, 0x46, 0x46, 0x46, 0x46,
											0x46, 0x46, 0x46, 0x46, 0x46 }, // Pin padding system
									true,
									"Please enter the PIN", // Display content
									30L, TimeUnit.SECONDS,
									listener);

						}
					} catch (final Exception exception) {
						// The inner try guards the reporting itself. Every branch of its catch
						// still disconnects and forwards the message, whatever the exception type.
						try {
							disconnectDevice();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler,
									-1, exception.getMessage()));

						} catch (Exception errexp) {
							if (errexp instanceof ProcessTimeoutException) {
								disconnectDevice();
								handler.sendMessage(Message.obtain(
										PaymentProcessor.this.handler,
										-1, errexp.getMessage()));
							} else if (errexp instanceof DeviceRTException) {
								disconnectDevice();
								handler.sendMessage(Message.obtain(
										PaymentProcessor.this.handler,
										-1, errexp.getMessage()));
							} else {
								disconnectDevice();
								handler.sendMessage(Message.obtain(
										PaymentProcessor.this.handler,
										-1, errexp.getMessage()));
							}
						}
					}

				} else {
					// The no-PIN path continues on its own thread with this instance, so it sees
					// the hostRequest that handleSwipe filled.
					new Thread(new NoPinTask(PaymentProcessor.this)).start();

				}
			} else
				throw new ServiceCallException(
						ErrorMessageParser.parse(responseStream));
		}
	}

	/**
	 * Runs the same connection-type and amount check as checkPinPrompt but starts entry through
	 * startPinInput. Failures are reported through the handler with a disconnect rather than
	 * thrown.
	 */
	private void checkPinDevice(SwipResult swipResult, BigDecimal bigAmount)
			throws Exception {
		try {
			DeviceConnParams params = getDeviceParams();
			if (null == params) {
			} else if (DeviceConnType.IM81CONNECTOR_V100 != params
					.getConnectType() && bigAmount != null) {
				String acctHash = swipResult.getAccount().getAcctHashId();
				DeviceEventListener<PinInputEvent> listener = new PinCallback(
						PaymentProcessor.this);
				startPinInput(acctHash, listener);
			}
		} catch (final Exception exception) {
			disconnectDevice();
			handler.sendMessage(Message.obtain(
					PaymentProcessor.this.handler, -1,
					exception.getMessage()));
		}

	}

	/**
	 * Posts the request to the endpoint chosen by transactionType: Pre Auth, EMI with or without
	 * payment option, or the online sale path for everything else. On a 200 reply it replaces
	 * hostResponse; on any other status it reports the parsed error and returns without throwing.
	 */
	void sendHostRequest(HostRequest hostRequest)
			throws ServiceCallException {
		if ("Pre Auth".equalsIgnoreCase(transactionType)) {
			httpResponse = ServiceClient.postTransaction(context, hostRequest,
					"https://secure.payments.example/mpaysdk/V1.2" + preAuthPath,
					transactionType, customerDetails, customerId);
		} else if ("EMI".equalsIgnoreCase(transactionType)) {
			if(emiWithOption){
				httpResponse = ServiceClient.postEmiTransaction(context, hostRequest,
						"https://secure.payments.example/mpaysdk/V1.2" + emiSaleWithOptionPath,
						transactionType, customerDetails, customerId, emiDetails);
			} else {
				httpResponse = ServiceClient.postEmiTransaction(context, hostRequest,
						"https://secure.payments.example/mpaysdk/V1.2" + emiSalePath,
						transactionType, customerDetails, customerId, emiDetails);
			}
		} else {
			if ("Cash @ POS".equalsIgnoreCase(transactionType)) {
				// Cash @ POS sends the whole amount in the cashback field of the request.
				hostRequest.setCashbackAmount(AmountFormatter.format(amount));
			}
			httpResponse = ServiceClient.postTransaction(context, hostRequest,
					"https://secure.payments.example/mpaysdk/V1.2" + onlineSalePath,
					transactionType, customerDetails, customerId);
		}
		byte[] responseStream = httpResponse.getBody();
		// Only a 200 reply updates hostResponse and pinVerified. On any other status both keep
		// their previous values.
		if (httpResponse.getStatusCode() == 200) {
			hostResponse = new HostResponse();
			hostResponse = (HostResponse) JsonMapper.fromJson(responseStream,
					hostResponse);
			// When the host confirms the PIN, what 1021 "PIN Received" is sent before the caller
			// continues.
			pinVerified = hostResponse.isPinVerifiedFlag();
			if (pinVerified) {
				handler.sendMessage(Message.obtain(handler, 1021,
						"PIN Received"));
			}
		} else {
			clearScreen();
			disconnectDevice();
			handler.sendMessage(Message.obtain(handler,
					-1,
					ErrorMessageParser.parse(responseStream)));
		}
	}

	// Builds the hex TLV data sent to the host from the EMV transaction info.
	private String buildEmvData(EmvTransInfo transInfo, List<Integer> tags) {
		// Each listed tag is appended again with its own value and then packed, and a tag the
		// kernel did not supply is skipped. The leading TLVs therefore follow tagList order, not
		// the order the kernel stored them in.
		TLVPackage externalPackage = transInfo.getExternalPackage();
		StringBuffer emvData = new StringBuffer();
		if (externalPackage != null) {
			for (int index = 0; index < tags.size(); index++) {
				externalPackage.append(tags.get(index).intValue(),
						externalPackage.getValue(tags.get(index).intValue()));
				if (externalPackage.getValue(tags.get(index).intValue()) != null) {
					emvData.append(ISOUtils.hexString(externalPackage.find(
							tags.get(index).intValue()).pack()));
				}
			}
		} else {
			// With no external package, a fresh one is made so the tags appended below still have
			// a container. No tagList entries are emitted in this case.
			externalPackage = new SimpleTLVPackage();
		}
		// Without a card number from the kernel, it is taken from track 2 up to the first 'D'.
		// Example: "1234567890123456D25..." gives "1234567890123456". Track data with no 'D' makes
		// substring throw before the try below.
		String cardNo = transInfo.getCardNo();
		if (cardNo == null) {
			// card number is the part of track 2 before the 'D' separator
			int separatorIndex = ISOUtils.hexString(
					transInfo.getTrack_2_eqv_data()).indexOf("D");
			cardNo = ISOUtils.hexString(transInfo.getTrack_2_eqv_data())
					.substring(0, separatorIndex);
		}
		// An odd-length number is padded with F to an even length for BCD. The pad then counts as
		// the last kept character, so 15 digits keep digits 1–6, mask 6 and keep digits 13–15 plus
		// the pad.
		if (cardNo.length() % 2 == 1) {
			cardNo = new StringBuffer(cardNo).append("F").toString();
		}
		// mask the card number between the first maskStart and the last
		// maskEnd digits with 'F'
		try {
			// The end index counts from the right. With 16 characters, start is 6 and end is 12,
			// so 6 characters are masked.
			int start = maskStart;
			int end = cardNo.length() - maskEnd;
			if (cardNo != null && !cardNo.equals("")) {
				if (start < 0) {
					start = 0;
				}
				if (end > cardNo.length()) {
					end = cardNo.length();
				}
				// Card numbers shorter than ten characters make start exceed end. The exception is
				// caught below and the 0xC4 tag is left out entirely.
				if (start > end) {
					throw new Exception(
							"End index cannot be greater than start index");
				}
				int maskLength = end - start;
				if (maskLength != 0) {
					String mask = ErrorMessageParser.repeat('F', maskLength);
					if (cardNo == null) {
						cardNo = null;
					} else {
						if (mask == null) {
							mask = "";
						}
						int length = cardNo.length();
						if (start < 0) {
							start = 0;
						}
						if (start > length) {
							start = length;
						}
						if (end < 0) {
							end = 0;
						}
						if (end > length) {
							end = length;
						}
						if (start > end) {
							int swap = end;
							end = start;
							start = swap;
						}
						// The result keeps the prefix, puts the mask in place and keeps the
						// suffix. Example: "1234567890123456" becomes "123456FFFFFF3456".
						cardNo = new StringBuilder(length + start - end
								+ mask.length() + 1)
								.append(cardNo.substring(0, start))
								.append(mask).append(cardNo.substring(end))
								.toString();
					}
				}
			} else {
				cardNo = "";
			}
			// The masked number is stored as tag 0xC4 and its packed TLV appended after the
			// tagList entries.
			externalPackage.append(0xC4, cardNo);
			emvData.append(ISOUtils.hexString(externalPackage.find(0xC4)
					.pack()));
		} catch (Exception e) {
			// the masked card number tag is left out
		}
		// The script execution result is added as tag 0xDF31 only when the kernel reports one.
		if (transInfo.getScriptExecuteRslt() != null) {
			externalPackage.append(0xDF31, transInfo.getScriptExecuteRslt());
			emvData.append(ISOUtils.hexString(externalPackage.find(0xDF31)
					.pack()));
		}
		if (transInfo.getKsn() != null) {
			// A KSN longer than ten bytes is split into tag 0xC0 for the first ten bytes and tag
			// 0xC1 for the next ten. The online PIN block goes into tag 0xC7 only in this case. A
			// shorter KSN is sent whole as 0xC0 and no PIN tag is added.
			if (transInfo.getKsn().length > 10) {
				externalPackage.append(0xC0, ISOUtils.hex2byte(ISOUtils
						.hexString(transInfo.getKsn(), 0, 10)));
				emvData.append(ISOUtils.hexString(externalPackage.find(0xC0)
						.pack()));
				externalPackage.append(0xC1, ISOUtils.hex2byte(ISOUtils
						.hexString(transInfo.getKsn(), 10, 10)));
				emvData.append(ISOUtils.hexString(externalPackage.find(0xC1)
						.pack()));
				if (transInfo.getOnLinePin() != null) {
					externalPackage.append(0xC7, transInfo.getOnLinePin());
					emvData.append(ISOUtils.hexString(externalPackage.find(
							0xC7).pack()));
				}
			} else {
				externalPackage.append(0xC0, transInfo.getKsn());
				emvData.append(ISOUtils.hexString(externalPackage.find(0xC0)
						.pack()));
			}
		}
		// The kernel's field 55 data, when present, is the last TLV, tag 0xC2.
		if (transInfo.getPboc_55_DATA() != null) {
			externalPackage.append(0xC2, transInfo.getPboc_55_DATA());
			emvData.append(ISOUtils.hexString(externalPackage.find(0xC2)
					.pack()));
		}
		// The result is the hex of all packed TLVs joined in a fixed order: the tagList entries,
		// 0xC4, 0xDF31, the KSN and PIN tags, then 0xC2.
		return emvData.toString();
	}

	/**
	 * Clears card, key and PIN data from a finished transaction and resets its transaction-type
	 * flags. The value object must carry both a host request and a host response, since each is
	 * dereferenced without a check.
	 */
	protected static void clearSensitiveData(final TransactionVO vo) {
		vo.setPedLog(null);
		final HostRequest hrq = vo.getHostRequest();
		hrq.setIccData(null);
		hrq.setKsn(null);
		hrq.setPinKsn(null);
		hrq.setTrack1(null);
		hrq.setTrack2(null);
		hrq.setPinData(null);
		hrq.setSwipeTransaction(false);
		hrq.setEMVTransaction(false);
		hrq.setIsFallbackTransaction(null);
		hrq.setTerminalDeclined(false);
		hrq.setCardExpireDate(null);
		hrq.setMaskedPan(null);
		hrq.setServiceCode(null);
		hrq.setMaskedTrack(null);
		hrq.setCardRemovedFromSlotFlag(false);
		hrq.setTC(null);
		hrq.setPinData(null);
		hrq.setMaskedPan(null);

		final HostResponse hRes = vo.getHostResponse();
		hRes.setICCData(null);
		hRes.setPrintData(null);
	}

	/**
	 * PostTask gets this instance, including terminalSerial, once the AID list has been loaded.
	 */
	private void startPostThread() {
		new Thread(new PostTask(PaymentProcessor.this))
		.start();
	}

	/**
	 * Loads the same AID sequence as the no-DUKPT branch of startCardTransaction, including the
	 * repeated CORE32 entries. Success and failure are handled the same way: PostTask on success,
	 * FAIL status and a -1 message on failure.
	 */
	private void configureEmvAids() {
		try {
			addAidConfigWithType(EmvAids.AID_CORE4_1, 0x00, EmvAids.APP_VERSION_CORE4_1, EmvAids.TAC_DEFAULT_CORE4_1,
					EmvAids.TAC_ONLINE_CORE4_1, EmvAids.TAC_DENIAL_CORE4_1, EmvAids.FLOOR_LIMIT_CORE4_1,
					EmvAids.THRESHOLD_CORE4_1, 0x00, 0x00, EmvAids.DDOL_CORE4_1, 0x01, EmvAids.EC_LIMIT_CORE4_1,
					EmvAids.NCICC_FLOOR_CORE4_1, EmvAids.NCICC_TRANS_CORE4_1, EmvAids.NCICC_CVM_CORE4_1, 4);
			addAidConfigWithType(EmvAids.AID_CORE4_2, 0x00, EmvAids.APP_VERSION_CORE4_2, EmvAids.TAC_DEFAULT_CORE4_2,
					EmvAids.TAC_ONLINE_CORE4_2, EmvAids.TAC_DENIAL_CORE4_2, EmvAids.FLOOR_LIMIT_CORE4_2,
					EmvAids.THRESHOLD_CORE4_2, 0x00, 0x00, EmvAids.DDOL_CORE4_2, 0x01, EmvAids.EC_LIMIT_CORE4_2,
					EmvAids.NCICC_FLOOR_CORE4_2, EmvAids.NCICC_TRANS_CORE4_2, EmvAids.NCICC_CVM_CORE4_2, 4);
			addAidConfigWithType(EmvAids.AID_CORE4_3, 0x00, EmvAids.APP_VERSION_CORE4_3, EmvAids.TAC_DEFAULT_CORE4_3,
					EmvAids.TAC_ONLINE_CORE4_3, EmvAids.TAC_DENIAL_CORE4_3, EmvAids.FLOOR_LIMIT_CORE4_3,
					EmvAids.THRESHOLD_CORE4_3, 0x00, 0x00, EmvAids.DDOL_CORE4_3, 0x01, EmvAids.EC_LIMIT_CORE4_3,
					EmvAids.NCICC_FLOOR_CORE4_3, EmvAids.NCICC_TRANS_CORE4_3, EmvAids.NCICC_CVM_CORE4_3, 4);

			addAidConfigWithType(EmvAids.AID_CORE32_1, 0x00, EmvAids.APP_VERSION_CORE32_1, EmvAids.TAC_DEFAULT_CORE32_1,
					EmvAids.TAC_ONLINE_CORE32_1, EmvAids.TAC_DENIAL_CORE32_1, EmvAids.FLOOR_LIMIT_CORE32_1,
					EmvAids.THRESHOLD_CORE32_1, 0x00, 0x00, EmvAids.DDOL_CORE32_1, 0x01, EmvAids.EC_LIMIT_CORE32_1,
					EmvAids.NCICC_FLOOR_CORE32_1, EmvAids.NCICC_TRANS_CORE32_1, EmvAids.NCICC_CVM_CORE32_1, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_2, 0x00, EmvAids.APP_VERSION_CORE32_2, EmvAids.TAC_DEFAULT_CORE32_2,
					EmvAids.TAC_ONLINE_CORE32_2, EmvAids.TAC_DENIAL_CORE32_2, EmvAids.FLOOR_LIMIT_CORE32_2,
					EmvAids.THRESHOLD_CORE32_2, 0x00, 0x00, EmvAids.DDOL_CORE32_2, 0x01, EmvAids.EC_LIMIT_CORE32_2,
					EmvAids.NCICC_FLOOR_CORE32_2, EmvAids.NCICC_TRANS_CORE32_2, EmvAids.NCICC_CVM_CORE32_2, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_3, 0x00, EmvAids.APP_VERSION_CORE32_3, EmvAids.TAC_DEFAULT_CORE32_3,
					EmvAids.TAC_ONLINE_CORE32_3, EmvAids.TAC_DENIAL_CORE32_3, EmvAids.FLOOR_LIMIT_CORE32_3,
					EmvAids.THRESHOLD_CORE32_3, 0x00, 0x00, EmvAids.DDOL_CORE32_3, 0x01, EmvAids.EC_LIMIT_CORE32_3,
					EmvAids.NCICC_FLOOR_CORE32_3, EmvAids.NCICC_TRANS_CORE32_3, EmvAids.NCICC_CVM_CORE32_3, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_4, 0x00, EmvAids.APP_VERSION_CORE32_4, EmvAids.TAC_DEFAULT_CORE32_4,
					EmvAids.TAC_ONLINE_CORE32_4, EmvAids.TAC_DENIAL_CORE32_4, EmvAids.FLOOR_LIMIT_CORE32_4,
					EmvAids.THRESHOLD_CORE32_4, 0x00, 0x00, EmvAids.DDOL_CORE32_4, 0x01, EmvAids.EC_LIMIT_CORE32_4,
					EmvAids.NCICC_FLOOR_CORE32_4, EmvAids.NCICC_TRANS_CORE32_4, EmvAids.NCICC_CVM_CORE32_4, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_5, 0x00, EmvAids.APP_VERSION_CORE32_5, EmvAids.TAC_DEFAULT_CORE32_5,
					EmvAids.TAC_ONLINE_CORE32_5, EmvAids.TAC_DENIAL_CORE32_5, EmvAids.FLOOR_LIMIT_CORE32_5,
					EmvAids.THRESHOLD_CORE32_5, 0x00, 0x00, EmvAids.DDOL_CORE32_5, 0x01, EmvAids.EC_LIMIT_CORE32_5,
					EmvAids.NCICC_FLOOR_CORE32_5, EmvAids.NCICC_TRANS_CORE32_5, EmvAids.NCICC_CVM_CORE32_5, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_6, 0x00, EmvAids.APP_VERSION_CORE32_6, EmvAids.TAC_DEFAULT_CORE32_6,
					EmvAids.TAC_ONLINE_CORE32_6, EmvAids.TAC_DENIAL_CORE32_6, EmvAids.FLOOR_LIMIT_CORE32_6,
					EmvAids.THRESHOLD_CORE32_6, 0x00, 0x00, EmvAids.DDOL_CORE32_6, 0x01, EmvAids.EC_LIMIT_CORE32_6,
					EmvAids.NCICC_FLOOR_CORE32_6, EmvAids.NCICC_TRANS_CORE32_6, EmvAids.NCICC_CVM_CORE32_6, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_7, 0x00, EmvAids.APP_VERSION_CORE32_7, EmvAids.TAC_DEFAULT_CORE32_7,
					EmvAids.TAC_ONLINE_CORE32_7, EmvAids.TAC_DENIAL_CORE32_7, EmvAids.FLOOR_LIMIT_CORE32_7,
					EmvAids.THRESHOLD_CORE32_7, 0x00, 0x00, EmvAids.DDOL_CORE32_7, 0x01, EmvAids.EC_LIMIT_CORE32_7,
					EmvAids.NCICC_FLOOR_CORE32_7, EmvAids.NCICC_TRANS_CORE32_7, EmvAids.NCICC_CVM_CORE32_7, 32);

			addAidConfigWithType(EmvAids.AID_CORE32_1, 0x00, EmvAids.APP_VERSION_CORE32_1, EmvAids.TAC_DEFAULT_CORE32_1,
					EmvAids.TAC_ONLINE_CORE32_1, EmvAids.TAC_DENIAL_CORE32_1, EmvAids.FLOOR_LIMIT_CORE32_1,
					EmvAids.THRESHOLD_CORE32_1, 0x00, 0x00, EmvAids.DDOL_CORE32_1, 0x01, EmvAids.EC_LIMIT_CORE32_1,
					EmvAids.NCICC_FLOOR_CORE32_ALT_1, EmvAids.NCICC_TRANS_CORE32_ALT_1, EmvAids.NCICC_CVM_CORE32_ALT_1, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_2, 0x00, EmvAids.APP_VERSION_CORE32_2, EmvAids.TAC_DEFAULT_CORE32_2,
					EmvAids.TAC_ONLINE_CORE32_2, EmvAids.TAC_DENIAL_CORE32_2, EmvAids.FLOOR_LIMIT_CORE32_2,
					EmvAids.THRESHOLD_CORE32_2, 0x00, 0x00, EmvAids.DDOL_CORE32_2, 0x01, EmvAids.EC_LIMIT_CORE32_2,
					EmvAids.NCICC_FLOOR_CORE32_ALT_2, EmvAids.NCICC_TRANS_CORE32_ALT_2, EmvAids.NCICC_CVM_CORE32_ALT_2, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_3, 0x00, EmvAids.APP_VERSION_CORE32_3, EmvAids.TAC_DEFAULT_CORE32_3,
					EmvAids.TAC_ONLINE_CORE32_3, EmvAids.TAC_DENIAL_CORE32_3, EmvAids.FLOOR_LIMIT_CORE32_3,
					EmvAids.THRESHOLD_CORE32_3, 0x00, 0x00, EmvAids.DDOL_CORE32_3, 0x01, EmvAids.EC_LIMIT_CORE32_3,
					EmvAids.NCICC_FLOOR_CORE32_ALT_3, EmvAids.NCICC_TRANS_CORE32_ALT_3, EmvAids.NCICC_CVM_CORE32_ALT_3, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_4, 0x00, EmvAids.APP_VERSION_CORE32_4, EmvAids.TAC_DEFAULT_CORE32_4,
					EmvAids.TAC_ONLINE_CORE32_4, EmvAids.TAC_DENIAL_CORE32_4, EmvAids.FLOOR_LIMIT_CORE32_4,
					EmvAids.THRESHOLD_CORE32_4, 0x00, 0x00, EmvAids.DDOL_CORE32_4, 0x01, EmvAids.EC_LIMIT_CORE32_4,
					EmvAids.NCICC_FLOOR_CORE32_ALT_4, EmvAids.NCICC_TRANS_CORE32_ALT_4, EmvAids.NCICC_CVM_CORE32_ALT_4, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_5, 0x00, EmvAids.APP_VERSION_CORE32_5, EmvAids.TAC_DEFAULT_CORE32_5,
					EmvAids.TAC_ONLINE_CORE32_5, EmvAids.TAC_DENIAL_CORE32_5, EmvAids.FLOOR_LIMIT_CORE32_5,
					EmvAids.THRESHOLD_CORE32_5, 0x00, 0x00, EmvAids.DDOL_CORE32_5, 0x01, EmvAids.EC_LIMIT_CORE32_5,
					EmvAids.NCICC_FLOOR_CORE32_ALT_5, EmvAids.NCICC_TRANS_CORE32_ALT_5, EmvAids.NCICC_CVM_CORE32_ALT_5, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_6, 0x00, EmvAids.APP_VERSION_CORE32_6, EmvAids.TAC_DEFAULT_CORE32_6,
					EmvAids.TAC_ONLINE_CORE32_6, EmvAids.TAC_DENIAL_CORE32_6, EmvAids.FLOOR_LIMIT_CORE32_6,
					EmvAids.THRESHOLD_CORE32_6, 0x00, 0x00, EmvAids.DDOL_CORE32_6, 0x01, EmvAids.EC_LIMIT_CORE32_6,
					EmvAids.NCICC_FLOOR_CORE32_ALT_6, EmvAids.NCICC_TRANS_CORE32_ALT_6, EmvAids.NCICC_CVM_CORE32_ALT_6, 32);
			addAidConfigWithType(EmvAids.AID_CORE32_7, 0x00, EmvAids.APP_VERSION_CORE32_7, EmvAids.TAC_DEFAULT_CORE32_7,
					EmvAids.TAC_ONLINE_CORE32_7, EmvAids.TAC_DENIAL_CORE32_7, EmvAids.FLOOR_LIMIT_CORE32_7,
					EmvAids.THRESHOLD_CORE32_7, 0x00, 0x00, EmvAids.DDOL_CORE32_7, 0x01, EmvAids.EC_LIMIT_CORE32_7,
					EmvAids.NCICC_FLOOR_CORE32_ALT_7, EmvAids.NCICC_TRANS_CORE32_ALT_7, EmvAids.NCICC_CVM_CORE32_ALT_7, 32);

			addAidConfigWithType(EmvAids.AID_CORE136_1, 0x00, EmvAids.APP_VERSION_CORE136_1, EmvAids.TAC_DEFAULT_CORE136_1,
					EmvAids.TAC_ONLINE_CORE136_1, EmvAids.TAC_DENIAL_CORE136_1, EmvAids.FLOOR_LIMIT_CORE136_1,
					EmvAids.THRESHOLD_CORE136_1, 0x00, 0x00, EmvAids.DDOL_CORE136_1, 0x01, EmvAids.EC_LIMIT_CORE136_1,
					EmvAids.NCICC_FLOOR_CORE136_1, EmvAids.NCICC_TRANS_CORE136_1, EmvAids.NCICC_CVM_CORE136_1, 136);
			addAidConfigWithType(EmvAids.AID_CORE136_2, 0x00, EmvAids.APP_VERSION_CORE136_2, EmvAids.TAC_DEFAULT_CORE136_2,
					EmvAids.TAC_ONLINE_CORE136_2, EmvAids.TAC_DENIAL_CORE136_2, EmvAids.FLOOR_LIMIT_CORE136_2,
					EmvAids.THRESHOLD_CORE136_2, 0x00, 0x00, EmvAids.DDOL_CORE136_2, 0x01, EmvAids.EC_LIMIT_CORE136_2,
					EmvAids.NCICC_FLOOR_CORE136_2, EmvAids.NCICC_TRANS_CORE136_2, EmvAids.NCICC_CVM_CORE136_2, 136);
			addAidConfigWithType(EmvAids.AID_CORE136_3, 0x00, EmvAids.APP_VERSION_CORE136_3, EmvAids.TAC_DEFAULT_CORE136_3,
					EmvAids.TAC_ONLINE_CORE136_3, EmvAids.TAC_DENIAL_CORE136_3, EmvAids.FLOOR_LIMIT_CORE136_3,
					EmvAids.THRESHOLD_CORE136_3, 0x00, 0x00, EmvAids.DDOL_CORE136_3, 0x01, EmvAids.EC_LIMIT_CORE136_3,
					EmvAids.NCICC_FLOOR_CORE136_3, EmvAids.NCICC_TRANS_CORE136_3, EmvAids.NCICC_CVM_CORE136_3, 136);
			addAidConfigWithType(EmvAids.AID_CORE136_4, 0x00, EmvAids.APP_VERSION_CORE136_4, EmvAids.TAC_DEFAULT_CORE136_4,
					EmvAids.TAC_ONLINE_CORE136_4, EmvAids.TAC_DENIAL_CORE136_4, EmvAids.FLOOR_LIMIT_CORE136_4,
					EmvAids.THRESHOLD_CORE136_4, 0x00, 0x00, EmvAids.DDOL_CORE136_4, 0x01, EmvAids.EC_LIMIT_CORE136_4,
					EmvAids.NCICC_FLOOR_CORE136_4, EmvAids.NCICC_TRANS_CORE136_4, EmvAids.NCICC_CVM_CORE136_4, 136);
			addAidConfigWithType(EmvAids.AID_CORE136_5, 0x00, EmvAids.APP_VERSION_CORE136_5, EmvAids.TAC_DEFAULT_CORE136_5,
					EmvAids.TAC_ONLINE_CORE136_5, EmvAids.TAC_DENIAL_CORE136_5, EmvAids.FLOOR_LIMIT_CORE136_5,
					EmvAids.THRESHOLD_CORE136_5, 0x00, 0x00, EmvAids.DDOL_CORE136_5, 0x01, EmvAids.EC_LIMIT_CORE136_5,
					EmvAids.NCICC_FLOOR_CORE136_5, EmvAids.NCICC_TRANS_CORE136_5, EmvAids.NCICC_CVM_CORE136_5, 136);
			addAidConfigWithType(EmvAids.AID_CORE136_6, 0x00, EmvAids.APP_VERSION_CORE136_6, EmvAids.TAC_DEFAULT_CORE136_6,
					EmvAids.TAC_ONLINE_CORE136_6, EmvAids.TAC_DENIAL_CORE136_6, EmvAids.FLOOR_LIMIT_CORE136_6,
					EmvAids.THRESHOLD_CORE136_6, 0x00, 0x00, EmvAids.DDOL_CORE136_6, 0x01, EmvAids.EC_LIMIT_CORE136_6,
					EmvAids.NCICC_FLOOR_CORE136_6, EmvAids.NCICC_TRANS_CORE136_6, EmvAids.NCICC_CVM_CORE136_6, 136);

			addAidConfig(EmvAids.AID_CORE8_1, 0x00, EmvAids.APP_VERSION_CORE8_1, EmvAids.TAC_DEFAULT_CORE8_1,
					EmvAids.TAC_ONLINE_CORE8_1, EmvAids.TAC_DENIAL_CORE8_1, EmvAids.FLOOR_LIMIT_CORE8_1,
					EmvAids.THRESHOLD_CORE8_1, 0x00, 0x00, EmvAids.DDOL_CORE8_1, 0x01, EmvAids.EC_LIMIT_CORE8_1,
					EmvAids.NCICC_FLOOR_CORE8_1, EmvAids.NCICC_TRANS_CORE8_1, EmvAids.NCICC_CVM_CORE8_1, 0x8,
					EmvAids.RISK_DATA_CORE8_1);
			addAidConfig(EmvAids.AID_CORE8_2, 0x00, EmvAids.APP_VERSION_CORE8_2, EmvAids.TAC_DEFAULT_CORE8_2,
					EmvAids.TAC_ONLINE_CORE8_2, EmvAids.TAC_DENIAL_CORE8_2, EmvAids.FLOOR_LIMIT_CORE8_2,
					EmvAids.THRESHOLD_CORE8_2, 0x00, 0x00, EmvAids.DDOL_CORE8_2, 0x01, EmvAids.EC_LIMIT_CORE8_2,
					EmvAids.NCICC_FLOOR_CORE8_2, EmvAids.NCICC_TRANS_CORE8_2, EmvAids.NCICC_CVM_CORE8_2, 0x8,
					EmvAids.RISK_DATA_CORE8_2);

			startPostThread();

		} catch (Exception e) {
			disconnectDevice();
			sessionHelper
			.saveStatus(terminalSerial, "FAIL");
			sessionHelper.commit();
			handler.sendMessage(Message.obtain(
					PaymentProcessor.this.handler,
					-1, e.getMessage()));
		}
	}

	/**
	 * Builds one AIDConfig from the arguments, with core config type 0x08 and the given
	 * risk-management data, and adds it to the reader's EMV module. A false result from addAID
	 * throws, which aborts the caller's loading sequence.
	 */
	private static void addAidConfig(final byte[] aid,
			final int selectIndicator, final byte[] appVersion,
			final byte[] tacDefault, final byte[] tacOnLine,
			final byte[] tacDenial, final byte[] terminalFloorLimit,
			final byte[] thresholdValue, final int maxTarget,
			final int targetPercent, final byte[] defaultDdol,
			final int onLinePinCapability, final byte[] ecTransLimit,
			final byte[] nciccFloorLimit, final byte[] nciccTransLimit,
			final byte[] nciccCvmLimit, final int coreConfigType,
			byte[] riskManagement) throws Exception {
		final EmvModule emvModule = (EmvModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_EMV);
		final AIDConfig ac = new AIDConfig();

		// The default DDOL is written twice, before and after the random-selection values; the
		// second write stores the same argument.
		ac.setAid(aid);
		ac.setAppSelectIndicator(0x00);
		ac.setAppVersionNumberTerminal(appVersion);
		ac.setTacDefault(tacDefault);
		ac.setTacOnLine(tacOnLine);
		ac.setTacDenial(tacDenial);
		ac.setDefaultDDOL(defaultDdol);
		ac.setTerminalFloorLimit(terminalFloorLimit);

		ac.setThresholdValueForBiasedRandomSelection(thresholdValue);
		ac.setMaxTargetPercentageForBiasedRandomSelection(0x00);
		ac.setTargetPercentageForRandomSelection(0x00);
		ac.setDefaultDDOL(defaultDdol);
		ac.setOnLinePinCapability(0x01);

		ac.setEcTransLimit(ecTransLimit);
		ac.setNciccOffLineFloorLimit(nciccFloorLimit);
		ac.setNciccTransLimit(nciccTransLimit);
		ac.setNciccCVMLimit(nciccCvmLimit);
		ac.setEcCapability(0x01);
		ac.setCoreConfigType(0x08);
		
		ac.setRiskManagmentData(riskManagement);

		if (!emvModule.addAID(ac)) {
			throw new Exception("Software update failed. please contact support team.");
		}

	}

	/**
	 * Works like addAidConfig but takes the core config type from its last argument and loads no
	 * risk-management data. A rejected entry throws with the support error text.
	 */
	private static void addAidConfigWithType(final byte[] aid,
			final int selectIndicator, final byte[] appVersion,
			final byte[] tacDefault, final byte[] tacOnLine,
			final byte[] tacDenial, final byte[] terminalFloorLimit,
			final byte[] thresholdValue, final int maxTarget,
			final int targetPercent, final byte[] defaultDdol,
			final int onLinePinCapability, final byte[] ecTransLimit,
			final byte[] nciccFloorLimit, final byte[] nciccTransLimit,
			final byte[] nciccCvmLimit, final int coreConfigType)
					throws Exception {
		final EmvModule emvModule = (EmvModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_EMV);
		final AIDConfig ac = new AIDConfig();

		ac.setAid(aid);
		ac.setAppSelectIndicator(0x00);
		ac.setAppVersionNumberTerminal(appVersion);
		ac.setTacDefault(tacDefault);
		ac.setTacOnLine(tacOnLine);
		ac.setTacDenial(tacDenial);
		ac.setDefaultDDOL(defaultDdol);
		ac.setTerminalFloorLimit(terminalFloorLimit);

		ac.setThresholdValueForBiasedRandomSelection(thresholdValue);
		ac.setMaxTargetPercentageForBiasedRandomSelection(0x00);
		ac.setTargetPercentageForRandomSelection(0x00);
		ac.setDefaultDDOL(defaultDdol);
		ac.setOnLinePinCapability(0x01);

		ac.setEcTransLimit(ecTransLimit);
		ac.setNciccOffLineFloorLimit(nciccFloorLimit);
		ac.setNciccTransLimit(nciccTransLimit);
		ac.setNciccCVMLimit(nciccCvmLimit);
		ac.setEcCapability(0x01);
		ac.setCoreConfigType(coreConfigType);

		if (!emvModule.addAID(ac)) {
			throw new Exception("Software update failed. please contact support team.\nMPAY-100144");
		}

	}

	/**
	 * Registers one CA public key with both indicator fields set to 1, verified by the given
	 * checksum. A false result throws, so a caller loading several keys stops at the first
	 * rejection.
	 */
	protected static void addCaKey(final EmvModule emvModule, final int index,
			final byte[] rid, final byte[] exponent, final byte[] modulus,
			final String expireDay, final byte[] checksum) throws Exception {
		final CAPublicKey cp = new CAPublicKey(index, // keyID
				1, // hashAlgoIndicator
				1, // arithmeticIndicator
				rid, exponent, modulus,
				expireDay); // expireDate
		if (!emvModule.addCAPublicKey(checksum, cp)) {
			throw new Exception("Software update failed. please contact support team.\nMPAY-100145");
		}
	}
	
	// Key exchange
	
	private void exchangeRkiKey() {
		// Reads the reader's public key and posts its modulus with the terminal id, user id and
		// token to the RKI endpoint. On response code "000" with a usable envelope, EnvelopeTask
		// runs on a new thread; every other outcome disconnects and reports -1.
		if (deviceManager.getDevice().isAlive()) {
			final DeviceInfo sysInfo = deviceManager.getDevice()
					.getDeviceInfo();
			terminalSerial = sysInfo.getSN();
			// Create pinInput module
			pinInput = (PinInput) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_PININPUT);
			// A missing public key ends the exchange and records FAIL under the terminal serial,
			// like a failed AID load.
			PublicKey pk = pinInput.getPublicKey(LoadPKType.NOKEY_TYPE, 1);

			if (pk != null) {
				// Only the key modulus is sent, as a hex string.
				String publicKeyHex = ISOUtil.hexString(pk.getPkModule());
				try{
					RKI_Checkvo checkvo = new RKI_Checkvo();
					checkvo.setRsaPublicKey(publicKeyHex);
					checkvo.setTerminalID(terminalSerial);
					checkvo.setToken(sessionHelper.getValue(sessionHelper
							.getUserId(sessionHelper.getUserKey()) + "token"));
					checkvo.setUserID(sessionHelper.getUserId(sessionHelper
							.getUserKey()));
					// The request object carries the RKI URL, a JSON content-type header and the
					// serialized check object as its single body entity. It is skipped when
					// serialization returned null.
					HttpResponse response = new HttpResponse(rkiEnvelopeUrl);
					response.addHeader("Content-Type", "application/json");
					byte[] jsonObjectByteArray = JsonMapper.toJson(checkvo);
					if (jsonObjectByteArray != null) {
						ArrayList<HttpEntity> httpEntityList = new ArrayList<HttpEntity>();
						ByteArrayEntity byteArrayBody = new ByteArrayEntity(
								jsonObjectByteArray);
						httpEntityList.add(byteArrayBody);
						response.setEntities(httpEntityList);
					}
					httpResponse = response;
					byte[] responseStream = httpResponse.getBody();
					if (httpResponse.getStatusCode() == 200) {
						if (responseStream != null) {
							RKI_Checkvo result = (RKI_Checkvo) JsonMapper
									.fromJson(responseStream,
											new RKI_Checkvo());
							// The response code must be exactly "000", compared ignoring case. Any
							// other code, or a missing one, gives the "Temporarily service not
							// avaliable" message.
							if (result.getResponseCode() != null
									&& !result.getResponseCode().isEmpty()
									&& result.getResponseCode().equalsIgnoreCase(
											"000")) {
								// An envelope that is null, empty or the text "null" counts as
								// missing and is reported with the software-update error.
								if (result.getDigitalEnvelope() != null
										&& !result.getDigitalEnvelope()
										.isEmpty()
										&& !result.getDigitalEnvelope()
										.equals("null")) {
									String envelope = result.getDigitalEnvelope();

									// The envelope is handled on its own thread together with this
									// instance, so this method returns once that thread starts.
									new Thread(new EnvelopeTask(
											PaymentProcessor.this, envelope))
									.start();

								} else {
									disconnectDevice();
									handler.sendMessage(Message.obtain(
											PaymentProcessor.this.handler,
											-1,
											"Software update failed. please contact support team.\nMPAY-100143"));
								}
							} else {
								disconnectDevice();
								handler.sendMessage(Message.obtain(
										PaymentProcessor.this.handler, -1,
										"Temporarily service not avaliable"));
							}

						}
					} else {
						disconnectDevice();
						handler.sendMessage(Message.obtain(handler,
								-1,
								ErrorMessageParser.parse(responseStream)));

					}

				} catch(Exception ex){
					// Any exception in building, sending or parsing ends the exchange with its
					// message and a disconnect. No FAIL status is saved on this path.
					disconnectDevice();
					handler.sendMessage(Message.obtain(handler,
							-1, ex.getMessage()));
				}
			} else {
				disconnectDevice();
				sessionHelper
						.saveStatus(terminalSerial, "FAIL");
				sessionHelper.commit();
				handler.sendMessage(Message.obtain(
						PaymentProcessor.this.handler, -1,
						"Software update failed. please contact support team."));
			}
		} else {
			disconnectDevice();
			sessionHelper.saveStatus(terminalSerial, "FAIL");
			sessionHelper.commit();
			handler.sendMessage(Message.obtain(
					PaymentProcessor.this.handler, -1,
					"Device connection refused"));
		}
	}

	/**
	 * Posts an already-known public key through ServiceClient.postRkiRequest and applies the same
	 * response-code and envelope checks as exchangeRkiKey, then starts EnvelopeTask through
	 * startEnvelopeThread.
	 */
	private void verifyRkiKey(String publicKeyHex) {
		try {
			RKI_Checkvo checkvo = new RKI_Checkvo();
			checkvo.setRsaPublicKey(publicKeyHex);
			checkvo.setTerminalID(terminalSerial);
			checkvo.setToken(sessionHelper.getValue(sessionHelper
					.getUserId(sessionHelper.getUserKey()) + "token"));
			checkvo.setUserID(sessionHelper.getUserId(sessionHelper
					.getUserKey()));
			httpResponse = ServiceClient.postRkiRequest(rkiEnvelopeUrl,
					checkvo);
			byte[] responseStream = httpResponse.getBody();
			// A 200 reply with no body sends nothing to the handler and leaves the device
			// connected.
			if (httpResponse.getStatusCode() == 200) {
				if (responseStream != null) {
					RKI_Checkvo result = (RKI_Checkvo) JsonMapper
							.fromJson(responseStream, new RKI_Checkvo());
					if (result.getResponseCode() != null
							&& !result.getResponseCode().isEmpty()
							&& result.getResponseCode().equalsIgnoreCase(
									"000")) {
						if (result.getDigitalEnvelope() != null
								&& !result.getDigitalEnvelope().isEmpty()
								&& !result.getDigitalEnvelope().equals(
										"null")) {
							String envelope = result.getDigitalEnvelope();
							startEnvelopeThread(envelope);
						} else {
							disconnectDevice();
							handler.sendMessage(Message.obtain(
									PaymentProcessor.this.handler, -1,
									"Software update failed. please contact support team.\nMPAY-100143"));
						}
					} else {
						disconnectDevice();
						handler.sendMessage(Message.obtain(
								PaymentProcessor.this.handler, -1,
								"Temporarily service not avaliable"));
					}

				}
			} else {
				disconnectDevice();
				handler.sendMessage(Message.obtain(handler,
						-1, ErrorMessageParser.parse(responseStream)));

			}
		} catch (final Exception exp) {
			
			disconnectDevice();
			handler.sendMessage(Message.obtain(handler, -1,
					exp.getMessage()));

		}

	}

	/**
	 * Starts EnvelopeTask on a new thread with this instance and the envelope text received from
	 * the server.
	 */
	private void startEnvelopeThread(String envelope) {
		new Thread(new EnvelopeTask(PaymentProcessor.this, envelope))
				.start();
	}

}
