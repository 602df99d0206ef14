/*
 * Calls PaymentProcessor directly with a main-looper handler that keeps a copy of each message it
 * receives, so tests can check both the final result and the progress messages sent before it. pay
 * starts a processor and waits until the last message has a code other than -2 or 1021, then
 * returns it; the newest PaymentHost ledger entry shows what reached the host. Tests change Device
 * fields before a sale to set the card, PIN, battery and key state, and those fields are reset
 * before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.BelteTor.AppTest;
import com.newland.mtype.Device;
import com.pnsol.sdk.vo.TransactionVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.PaymentHost;

/** Card payments through PaymentProcessor, with the stand-in reader and payment host. */
public class PaymentProcessorTest extends AppTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copies arrive in order; pay clears the list before each payment, so texts sees only that
     * payment's messages.
     */
    final List<Message> messages = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message because the looper recycles the original once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void presentStripeCard() {
        Device.reset();
    }

    /** Starts a payment as the mPOS screen does and returns the handler's final message. */
    Message pay(Function<Handler, PaymentProcessor> start) throws Exception {
        messages.clear();
        start.apply(handler);
        // Messages with what -2 and 1021 carry progress texts, so waiting past them reaches the
        // payment's outcome.
        waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what != -2
                && messages.get(messages.size() - 1).what != 1021);
        return messages.get(messages.size() - 1);
    }

    Message sale(String address, String amount, String type, String cashback) throws Exception {
        // Builds a processor with order id ORD1 and the given cash back, null for types that have
        // none.
        return pay(h -> new PaymentProcessor(context, address, h, amount, type, "ORD1", null, "C7", cashback));
    }

    /**
     * Gathers the obj of each message with the given what, in arrival order.
     */
    List<Object> texts(int what) {
        List<Object> texts = new ArrayList<>();
        for (Message message : messages) {
            if (message.what == what) {
                texts.add(message.obj);
            }
        }
        return texts;
    }

    PaymentHost.Entry lastEntry() {
        // Takes the last of the ledger's values as the entry made by the latest payment.
        return new ArrayList<>(PaymentHost.ledger.values()).get(PaymentHost.ledger.size() - 1);
    }

    @Test
    public void swipeSaleWithoutPin() throws Exception {
        Message result = sale(Device.ADDRESS, "120.5", "Sale", null);
        assertEquals(1018, result.what);
        assertEquals(Arrays.asList("Bluetooth Connected.", "Transaction Initiated", "Bluetooth Disconnected."), texts(-2));
        TransactionVO vo = (TransactionVO) result.obj;
        PaymentHost.Entry entry = lastEntry();
        assertEquals(entry.id, vo.getHostResponse().getTransactionId());
        assertEquals(entry.rrn, vo.getHostResponse().getRRN());
        assertEquals("120.50", vo.getHostResponse().getAmount());
        // A plain swipe takes the onlineSale path without PIN, and the track, KSN and masked PAN
        // on the returned request are null.
        assertEquals("onlineSale APPROVED 411111******1111", entry.path + " " + entry.status + " " + entry.maskedPan);
        assertFalse(entry.pinVerified);
        assertNull(vo.getHostRequest().getTrack2());
        assertNull(vo.getHostRequest().getKsn());
        assertNull(vo.getHostRequest().getMaskedPan());
    }

    @Test
    public void swipeSaleWithPin() throws Exception {
        // Setting serviceCode to 120 sends the sale through PIN entry: one "PIN Received" notice
        // and the verified flag follow, while PIN data and PIN KSN on the returned request are
        // null.
        Device.serviceCode = "120";
        Message result = sale(Device.ADDRESS, "999", "Sale", null);
        assertEquals(1018, result.what);
        assertEquals(Arrays.asList("PIN Received"), texts(1021));
        assertTrue(lastEntry().pinVerified);
        TransactionVO vo = (TransactionVO) result.obj;
        assertTrue(vo.getHostResponse().isPinVerifiedFlag());
        assertNull(vo.getHostRequest().getPinData());
        assertNull(vo.getHostRequest().getPinKsn());
    }

    @Test
    public void chipSale() throws Exception {
        // A chip card reaches onlineSale with its own masked PAN and 2500 stored as 2500.00; ICC
        // data is null on both request and response.
        Device.card = Device.CHIP;
        Message result = sale(Device.ADDRESS, "2500", "Sale", null);
        assertEquals(1018, result.what);
        PaymentHost.Entry entry = lastEntry();
        assertEquals("onlineSale APPROVED 476173FFFFFF0010 2500.00", entry.path + " " + entry.status + " " + entry.maskedPan + " " + entry.amount);
        TransactionVO vo = (TransactionVO) result.obj;
        assertEquals(entry.id, vo.getHostResponse().getTransactionId());
        assertNull(vo.getHostRequest().getIccData());
        assertNull(vo.getHostResponse().getICCData());
    }

    @Test
    public void otherTransactionTypesReachTheirPaths() throws Exception {
        // Each row is type, amount, cash back and the expected path, amount and cash back in the
        // ledger; Cash @ POS records its amount as cash back, and Pre Auth takes the preAuth path
        // with none.
        String[][] transactions = {
                {"Cash @ POS", "500", null, "onlineSale 500.00 500.00"},
                {"Sale with cash back", "300", "50", "onlineSale 300.00 50.00"},
                {"Pre Auth", "1500", null, "preAuth 1500.00 null"}};
        for (String[] transaction : transactions) {
            assertEquals(1018, sale(Device.ADDRESS, transaction[1], transaction[0], transaction[2]).what);
            PaymentHost.Entry entry = lastEntry();
            assertEquals(transaction[0] + " " + transaction[3], entry.type + " " + entry.path + " " + entry.amount + " " + entry.cashback);
        }
        // The longer constructors run EMI sales: without a payment option the host records emiSale
        // with option 0, and with option "12" and the extra true it records
        // emiSaleWithPaymentOption.
        assertEquals(1018, pay(h -> new PaymentProcessor(context, 1, Device.ADDRESS, h, "8000", "EMI", "ORD2",
                null, "C7", null, null)).what);
        assertEquals("emiSale 8000.00 0", lastEntry().path + " " + lastEntry().amount + " " + lastEntry().emiOption);
        assertEquals(1018, pay(h -> new PaymentProcessor(context, 1, Device.ADDRESS, h, "9000", "EMI", "ORD3",
                null, "C7", null, "12", true)).what);
        assertEquals("emiSaleWithPaymentOption 9000.00 12", lastEntry().path + " " + lastEntry().amount + " " + lastEntry().emiOption);
    }

    @Test
    public void errorsReachTheHandler() throws Exception {
        // An address the reader does not answer on ends with 1008 and the not-connected text.
        Message result = sale("00:1B:35:6A:20:99", "100", "Sale", null);
        assertEquals(1008, result.what);
        assertEquals("Card reader bluetooth not connected or not in range/switched off.", result.obj);

        Object[][] cases = {
                {Device.NO_CARD, "No Card is Swiped / Inserted. Please try again."},
                {Device.CANCEL, "Transaction cancelled by Merchant/Customer."}};
        // No card and a cancel at the reader both end with what -1 and their own message.
        for (Object[] c : cases) {
            Device.card = (String) c[0];
            result = sale(Device.ADDRESS, "100", "Sale", null);
            assertEquals(-1, result.what);
            assertEquals(c[1], result.obj);
        }
        Device.reset();
        // A battery level of "5" makes the final message the low-battery warning.
        Device.battery = "5";
        assertEquals("Warning! Card reader battery is low.", sale(Device.ADDRESS, "100", "Sale", null).obj);

        Device.reset();
        // Without a loaded key the processor updates the reader, leaving 18 AIDs and SUCCESS
        // stored under the reader's serial, and asks for the sale to be started again.
        Device.keyLoaded = false;
        assertEquals("Card reader updated. Please start the transaction again.", sale(Device.ADDRESS, "100", "Sale", null).obj);
        assertEquals(18, Device.aids.size());
        assertEquals("SUCCESS", new SessionHelper(context).getValue(Device.SERIAL));

        Device.reset();
        // 60000 is over the 50000.00 limit, so the sale is refused before anything reaches the
        // host.
        result = sale(Device.ADDRESS, "60000", "Sale", null);
        assertEquals(-1, result.what);
        assertEquals("Amount exceeds the limit of 50000.00", result.obj);
        assertTrue(PaymentHost.ledger.isEmpty());

        // a blank cash back fails while the card is read: reported, and the reader let go
        result = sale(Device.ADDRESS, "100", "Sale with cash back", "");
        assertEquals("Oops! Something went wrong. Please try again.", result.obj);
        assertEquals(Arrays.asList("Bluetooth Connected.", "Transaction Initiated", "Bluetooth Disconnected."), texts(-2));
    }
}
