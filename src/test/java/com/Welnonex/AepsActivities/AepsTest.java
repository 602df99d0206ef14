/*
 * Exercises the AEPS customer search and fingerprint flow under Robolectric, with StubServer
 * holding customers, linked accounts and merchant balances. A test fills SearchCustomer through
 * form, presses the check button to get the capture intent meant for the RD service app, and feeds
 * a PID result back through receiveResult; a good result makes the search screen start the receipt
 * screen for the chosen service. The static StubServer.down switch turns the server off to check
 * that the lookup, registration, check and receipt requests show the generic failure toast and
 * close their progress dialog.
 */
package com.Welnonex.AepsActivities;

import static com.BelteTor.AppTest.assertStarts;
import static com.BelteTor.AppTest.login;
import static com.BelteTor.AppTest.text;
import static com.BelteTor.AppTest.type;
import static com.BelteTor.AppTest.waitFor;
import static com.BelteTor.AppTest.waitForStart;
import static com.BelteTor.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.BelteTor.AppTest;
import com.BelteTor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class AepsTest extends AppTest {

    /**
     * PID data whose error code is 0, which the search screen accepts as a good capture; the
     * refused case below returns code 720 instead.
     */
    private static final String CAPTURED = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" /><Data type=\"X\">MjAyNg==</Data></PidData>";

    /**
     * Logs in, picks the service's radio button and fills the form; the bank and device spinners
     * are set to position 1, past their first entry.
     */
    private SearchCustomer form(int service, String mobile, String aadhaar, String amount) throws Exception {
        login();
        final SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class).setup().get();
        ((RadioButton) search.findViewById(service)).setChecked(true);
        type(search, R.id.mobile, mobile);
        // A known mobile number disables the name field once the lookup returns, so waiting on
        // that makes the fields typed next land after the lookup has finished.
        waitFor(() -> !search.findViewById(R.id.name).isEnabled());
        type(search, R.id.adhar, aadhaar);
        type(search, R.id.amount, amount);
        ((Spinner) search.findViewById(R.id.spinner_bank)).setSelection(1);
        ((Spinner) search.findViewById(R.id.spinner_device)).setSelection(1);
        // Spinner selections post their callbacks to the main looper, so idling it makes the
        // chosen bank and device take effect before the caller presses the button.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Presses the check button and returns the capture request sent to the RD service app. */
    private Intent capture(SearchCustomer search) throws Exception {
        search.findViewById(R.id.btn_chk_member).performClick();
        return waitForStart(search);
    }

    /** Plays the RD service app: hands its PID data back and returns the screen that opens. */
    private Activity captured(SearchCustomer search, Intent request, Class<? extends Activity> screen) throws Exception {
        // receiveResult hands the result to the activity's onActivityResult as if the RD app had
        // returned it; the screen then starts the next activity, which is checked against the
        // expected class.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", CAPTURED));
        Intent next = waitForStart(search);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void searchFindsAKnownCustomerAndRegistersANewOne() throws Exception {
        login();
        final SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class).setup().get();
        type(search, R.id.mobile, "9876543210");
        // A known number fills the name and disables the field; an unknown one clears the name and
        // enables it for registration.
        waitFor(() -> text(search, R.id.name).equals("Ravi Kumar"));
        assertFalse(search.findViewById(R.id.name).isEnabled());

        type(search, R.id.mobile, "9123456789");
        waitForToast("New customer, please register");
        assertTrue(search.findViewById(R.id.name).isEnabled());
        assertEquals("", text(search, R.id.name));
        type(search, R.id.name, "Sita Devi");
        // Typing the Aadhaar after the name sends the registration, which stores the name under
        // the mobile number in StubServer.customers and disables the field again.
        type(search, R.id.adhar, "123412341234");
        waitForToast("Customer Sita Devi registered");
        assertFalse(search.findViewById(R.id.name).isEnabled());
        assertEquals("Sita Devi", StubServer.customers.get("9123456789"));
    }

    @Test
    public void captureStartsTheChosenDevicesRdServiceAndReportsItsOutcome() throws Exception {
        SearchCustomer search = form(R.id.balanceInfo, "9876543210", "123412341234", "");
        Intent request = capture(search);
        // With the first device chosen, the capture intent goes to that device's RD package and
        // carries PID options XML.
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", request.getAction());
        assertEquals("com.mantra.rdservice", request.getPackage());
        assertTrue(request.getStringExtra("PID_OPTIONS").startsWith("<PidOptions"));

        // A non-zero error code in the returned PID data gives the generic error toast; a
        // cancelled result gives the not-captured toast.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"720\" /></PidData>"));
        assertEquals(search.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        shadowOf(search).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(search.getString(R.string.not_fingerprint_captured), ShadowToast.getTextOfLatestToast());

        ((Spinner) search.findViewById(R.id.spinner_device)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        request = capture(search);
        assertEquals("com.scl.rdservice", request.getPackage());
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", CAPTURED));
        assertStarts(search, BalanceInfo.class);
    }

    @Test
    public void formRefusalsShowTheirMessages() throws Exception {
        login();
        SearchCustomer search = Robolectric.buildActivity(SearchCustomer.class).setup().get();
        ((RadioButton) search.findViewById(R.id.withdrawal)).setChecked(true);
        // Each row is a label, the value typed and the toast expected on the next click; ids gives
        // the field typed into, 0 meaning no typing, so each click stops at the next check in
        // turn. "50" is an invalid amount, while "200" and 5000000000 both pass and stop at the
        // bank check.
        String[][] steps = {{null, null, "Please enter Mobile number"}, {"mobile", "98765", "Please enter Name"},
                {"name", "Ravi", "Please enter Aadhaar Card Number"}, {"adhar", "123412341234", "Please Enter Amount"},
                {"amount", "50", "Please Enter Valid Amount"}, {"amount", "200", "Please Select Bank"},
                {"amount", "5000000000", "Please Select Bank"}};
        int[] ids = {0, R.id.mobile, R.id.name, R.id.adhar, R.id.amount, R.id.amount, R.id.amount};
        for (int i = 0; i < steps.length; i++) {
            if (ids[i] != 0) {
                type(search, ids[i], steps[i][1]);
            }
            search.findViewById(R.id.btn_chk_member).performClick();
            assertEquals(steps[i][2], ShadowToast.getTextOfLatestToast());
        }
        ((Spinner) search.findViewById(R.id.spinner_bank)).setSelection(1);
        search.findViewById(R.id.btn_chk_member).performClick();
        assertEquals("Please Select Device", ShadowToast.getTextOfLatestToast());
        // No activity was started by any refused click, so the capture request is never sent while
        // a check fails.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    /** Waits for the failure message with the progress dialog closed, then forgets the toasts. */
    private static void failed(Activity screen) throws Exception {
        // Waiting on both conditions means the dialog has to be closed when the failure is seen;
        // resetting the toasts lets the next call detect a new failure instead of this one.
        waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.something_went_wrong)) && !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    @Test
    public void failuresCloseTheDialogAndTellTheUser() throws Exception {
        SearchCustomer search = form(R.id.balanceInfo, "9876543210", "123412341234", "");
        // With the server down, both the check button and the lookup for a new mobile number fail.
        StubServer.down = true;
        search.findViewById(R.id.btn_chk_member).performClick();
        failed(search);
        type(search, R.id.mobile, "9123456789");
        failed(search);

        // The server is brought back so the new number reaches the registration state, then taken
        // down again so only the registration request fails.
        StubServer.down = false;
        type(search, R.id.mobile, "9123456789");
        waitForToast("New customer, please register");
        StubServer.down = true;
        type(search, R.id.name, "Sita Devi");
        type(search, R.id.adhar, "123412341234");
        failed(search);
        // BalanceInfo built with no intent still sends a request when it starts, which fails while
        // the server is down.
        failed(Robolectric.buildActivity(BalanceInfo.class).setup().get());
    }

    @Test
    public void balanceEnquiryFillsTheReceiptOrShowsTheRefusal() throws Exception {
        SearchCustomer search = form(R.id.balanceInfo, "9876543210", "123412341234", "");
        // The receipt fills from the server's reply after it opens; the linked account holds
        // 5000.00 and the RRN is twelve characters long.
        final Activity receipt = captured(search, capture(search), BalanceInfo.class);
        waitFor(() -> text(receipt, R.id.status).equals("Success"));
        assertEquals("5000.00", text(receipt, R.id.amount));
        assertEquals("Ravi Kumar", text(receipt, R.id.agent));
        assertEquals("9876543210", text(receipt, R.id.mobile));
        assertEquals("Balance enquiry successful", text(receipt, R.id.remarks));
        assertEquals(12, text(receipt, R.id.rrn).length());
        assertFalse(text(receipt, R.id.orderId).isEmpty());

        // An Aadhaar with no linked account is refused: the refusal comes as a toast and the
        // receipt's status stays empty.
        search = form(R.id.balanceInfo, "9876543210", "999999999999", "");
        Activity refused = captured(search, capture(search), BalanceInfo.class);
        waitForToast("No account linked to this Aadhaar");
        assertEquals("", text(refused, R.id.status));
    }

    @Test
    public void withdrawalMovesTheAmountAndFillsTheReceipt() throws Exception {
        // Withdrawing 1000 from the account's 5000 leaves 4000 in StubServer.accounts, and the
        // merchant's AEPS balance in StubServer reads 1500 afterwards.
        SearchCustomer search = form(R.id.withdrawal, "9876543210", "123412341234", "1000");
        final Activity receipt = captured(search, capture(search), Withdrawal.class);
        waitFor(() -> text(receipt, R.id.status).equals("Success"));
        assertEquals("4000.00", text(receipt, R.id.amount));
        assertEquals("Withdrawal of Rs 1000.00 successful", text(receipt, R.id.remarks));
        assertEquals(4000.0, StubServer.accounts.get("123412341234"), 0.001);
        assertEquals(1500.0, StubServer.aepsBalance("MC1001"), 0.001);
    }
}
