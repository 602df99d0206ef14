/*
 * Runs the mPOS screens under Robolectric against the static Device reader state and the
 * PaymentHost ledger, with StubServer receiving the backend reports. mpos fills the amount, type
 * and reader address and presses pay; paid follows the started intent to TransactionDetails and
 * waits until its success layout is visible. Later tests take the one ledger entry to check the
 * RRN and id shown, then drive void, sale completion, sending the receipt and the status lookup
 * from the details and status screens.
 */
package com.Welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.BelteTor.AppTest;
import com.BelteTor.R;
import com.newland.mtype.Device;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentHost;
import stubs.StubServer;

public class MposTest extends AppTest {

    @Before
    public void presentStripeCard() {
        // Device state is static, so it is reset before each test to present the default card
        // again.
        Device.reset();
    }

    private MainMposActivity mpos(String amount, int type, String address) throws Exception {
        login();
        MainMposActivity mpos = Robolectric.buildActivity(MainMposActivity.class).setup().get();
        type(mpos, R.id.amount, amount);
        ((Spinner) mpos.findViewById(R.id.spinner_type)).setSelection(type);
        type(mpos, R.id.address, address);
        mpos.findViewById(R.id.pay).performClick();
        return mpos;
    }

    /** Pays on the mPOS screen and opens the details screen it starts. */
    private TransactionDetails paid(String amount, int type) throws Exception {
        Intent details = waitForStart(mpos(amount, type, Device.ADDRESS));
        final TransactionDetails screen = Robolectric.buildActivity(TransactionDetails.class, details).setup().get();
        waitFor(() -> screen.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void payOpensTheDetailsOfTheCardTransaction() throws Exception {
        // An empty amount is refused before any reader work, so the progress text stays blank.
        MainMposActivity empty = mpos("", 0, Device.ADDRESS);
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(empty, R.id.progress));

        // An address other than Device.ADDRESS gets progress text but no payment reaches the host
        // ledger.
        MainMposActivity far = mpos("100", 0, "00:11:22:33:44:55");
        waitFor(() -> !text(far, R.id.progress).isEmpty());
        assertTrue(PaymentHost.ledger.isEmpty());

        Intent details = waitForStart(mpos("250", 0, Device.ADDRESS));
        assertEquals(TransactionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Sale", details.getStringExtra("type"));
        TransactionVO vo = (TransactionVO) details.getSerializableExtra("vo");
        // The 250 typed comes back with two decimals in the host response of the serialized "vo"
        // extra.
        assertEquals("250.00", vo.getHostResponse().getAmount());
    }

    @Test
    public void detailsShowTheHostsRecordAndReachTheBackend() throws Exception {
        TransactionDetails details = paid("250", 0);
        // Only one payment has been made in this test, so the first ledger value is its entry.
        PaymentHost.Entry entry = PaymentHost.ledger.values().iterator().next();
        waitForToast("transaction successfull");
        assertEquals("Card Hodler Name : KUMAR/RAVI\nAmount : 250.00\nRRN : " + entry.rrn + "\nTransaction Id : " + entry.id,
                text(details, R.id.text));
        // The details screen reports the sale to StubServer once, as type "sell" with JSON that
        // holds the host's RRN.
        assertEquals(1, StubServer.mposTransactions.size());
        assertEquals("sell", StubServer.mposTransactions.get(0).getString("type"));
        assertTrue(StubServer.mposTransactions.get(0).getString("json").contains(entry.rrn));
    }

    @Test
    public void voidAndSaleCompletionReachTheHostOrCloseOnRefusal() throws Exception {
        TransactionDetails sale = paid("300", 0);
        PaymentHost.Entry entry = PaymentHost.ledger.values().iterator().next();
        sale.findViewById(R.id.void_bt).performClick();
        waitFor(() -> text(sale, R.id.transactionresponse).startsWith("Void Data"));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.transactionresponse).getVisibility());
        assertEquals("VOIDED", entry.status);

        // After PaymentHost.reset the host no longer holds the sale, so the second void is refused
        // and the screen finishes.
        PaymentHost.reset();
        sale.findViewById(R.id.void_bt).performClick();
        waitFor(sale::isFinishing);

        // Completing the pre-auth marks its host entry COMPLETED; a second completion is refused
        // and closes the screen.
        TransactionDetails preAuth = paid("500", 3);
        PaymentHost.Entry authorised = PaymentHost.ledger.values().iterator().next();
        preAuth.findViewById(R.id.sale_completion).performClick();
        waitForToast("Success");
        assertEquals("COMPLETED", authorised.status);
        preAuth.findViewById(R.id.sale_completion).performClick();
        waitFor(preAuth::isFinishing);
    }

    @Test
    public void sendOpensThePhonesSmsOrMailAppWithTheReceipt() throws Exception {
        TransactionDetails details = paid("250", 0);
        // Send starts SendSMSEmail with the host response as an extra, and the receipt text in
        // both outgoing intents comes from it.
        details.findViewById(R.id.send).performClick();
        Intent send = waitForStart(details);
        HostResponse response = (HostResponse) send.getSerializableExtra("response");
        SendSMSEmail receipt = Robolectric.buildActivity(SendSMSEmail.class, send).setup().get();
        // The recipient decides the target: a phone number builds an smsto URI with sms_body, a
        // mail address a mailto URI with EXTRA_TEXT.
        type(receipt, R.id.recipient, "9876543210");
        receipt.findViewById(R.id.sms).performClick();
        Intent sms = waitForStart(receipt);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9876543210", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("RRN : " + response.getRRN()));
        type(receipt, R.id.recipient, "asha@example.com");
        receipt.findViewById(R.id.email).performClick();
        Intent mail = waitForStart(receipt);
        assertEquals("mailto:asha@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Amount : 250.00"));
    }

    @Test
    public void statusListsTheHostsRecordsOrItsRefusal() throws Exception {
        String shown = text(paid("250", 0), R.id.text);
        MainMposActivity mpos = Robolectric.buildActivity(MainMposActivity.class).setup().get();
        mpos.findViewById(R.id.status).performClick();
        TransactionStatus status = Robolectric.buildActivity(TransactionStatus.class, waitForStart(mpos)).setup().get();
        PaymentHost.Entry entry = PaymentHost.ledger.values().iterator().next();
        // "Transaction Id : " is 17 characters, so the substring is the id exactly as the details
        // screen shows it.
        type(status, R.id.trxnid, shown.substring(shown.indexOf("Transaction Id : ") + 17));
        status.findViewById(R.id.status).performClick();
        waitFor(() -> text(status, R.id.result).startsWith("RECORD : 1"));
        assertTrue(text(status, R.id.result).contains("Transaction Status : APPROVED\nTransaction Approved : true\nRRN : " + entry.rrn));

        // Blank and non-numeric ids are refused with toasts, while an unknown numeric id is
        // answered with "No transaction found".
        type(status, R.id.trxnid, "");
        status.findViewById(R.id.status).performClick();
        assertEquals("Enter Transaction id", ShadowToast.getTextOfLatestToast());
        type(status, R.id.trxnid, "abc");
        status.findViewById(R.id.status).performClick();
        assertEquals("Enter numeric transaction id", ShadowToast.getTextOfLatestToast());
        type(status, R.id.trxnid, "999");
        status.findViewById(R.id.status).performClick();
        waitFor(() -> text(status, R.id.result).equals("No transaction found"));
    }
}
