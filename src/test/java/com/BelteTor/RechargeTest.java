/*
 * Drives the recharge screens under Robolectric after AppTest's login: the data card form, the
 * mobile form opened from the home tiles, the order page and the plan browser. Each test clicks
 * buttons and reads back toasts, started intents and view text, so each form's order of checks
 * shows up as the sequence of toast messages it produces. A screen that another screen would open
 * is built by hand from the intent that screen started. Balances are read from StubServer, so a
 * debit made by one step is visible to the next step of the same test.
 */
package com.BelteTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.Welnonex.SelectOperatorDataCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class RechargeTest extends AppTest {

    @Test
    public void dataCardRefusesIncompleteOrdersThenHandsTheOrderOn() throws Exception {
        login();
        // operatorCode is static and so outlives earlier tests; clearing it makes the form start
        // with no operator chosen, which the "Select Operator" toast below relies on.
        DataCard.operatorCode = null;
        ActivityController<DataCard> controller = Robolectric.buildActivity(DataCard.class).setup();
        final DataCard dataCard = controller.get();
        // The operator list is static and is loaded in the background; the two entries waited for
        // here are the two rows the selection screen shows below.
        waitFor(() -> DataCard.operatorlist.size() == 2);
        // Six digits are refused with "Enter card Number" and ten digits pass, so the form checks
        // the number first, then the operator, then the amount.
        type(dataCard, R.id.dataCardNumber, "123456");
        dataCard.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Enter card Number", ShadowToast.getTextOfLatestToast());
        type(dataCard, R.id.dataCardNumber, "1234567890");
        dataCard.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());

        dataCard.findViewById(R.id.ll_operator).performClick();
        // Clicking the operator row only records a started intent, because Robolectric does not
        // launch it, so the selection screen is built from that intent by hand.
        Intent select = waitForStart(dataCard);
        SelectOperatorDataCardActivity operators = Robolectric.buildActivity(SelectOperatorDataCardActivity.class, select).setup().get();
        ListView list = (ListView) operators.findViewById(R.id.browse_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second operator; once the form resumes it shows that operator's name,
        // and the order intent later carries its code "ADC".
        list.performItemClick(null, 1, 1);
        assertTrue(operators.isFinishing());
        // Pausing and resuming the form is what makes it read back the chosen operator, as
        // returning from the finished selection screen would.
        controller.pause().resume();
        assertEquals("Airtel Data Card", text(dataCard, R.id.operator_text));

        dataCard.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
        type(dataCard, R.id.amount, "100");
        dataCard.findViewById(R.id.btn_recharge).performClick();
        Intent order = waitForStart(dataCard);
        assertEquals(OrderPage.class.getName(), order.getComponent().getClassName());
        assertEquals("ADC", order.getStringExtra("op_code"));
        assertEquals("3", order.getStringExtra("servicetype"));
        assertEquals("1234567890", order.getStringExtra("number"));
    }

    /**
     * Builds the extras a form hands to OrderPage, varying only the amount, so the page can be
     * opened without going through a form.
     */
    private Intent order(String amount) {
        return new Intent().putExtra("cat", "datacard").putExtra("number", "1234567890").putExtra("op_name", "JioFi")
                .putExtra("op_code", "JDC").putExtra("servicetype", "3").putExtra("service_name", "Datacard").putExtra("amount", amount);
    }

    @Test
    public void confirmedOrderIsDebitedAndAnOrderPastTheBalanceRefused() throws Exception {
        login();
        // Confirming 100 leaves 900 for MC1001, so the merchant started with 1000 in StubServer.
        OrderPage page = Robolectric.buildActivity(OrderPage.class, order("100")).setup().get();
        assertEquals("1234567890", text(page, R.id.mobile));
        assertEquals("JioFi", text(page, R.id.opretor));
        assertEquals("100", text(page, R.id.amount));
        page.findViewById(R.id.ok_btn).performClick();
        Intent status = waitForStart(page);
        assertEquals(RechargeStatus.class.getName(), status.getComponent().getClassName());
        assertEquals("Success", status.getStringExtra("status"));
        assertEquals(900.0, StubServer.balance("MC1001"), 0.001);

        // 5000 is more than the 900 left, so the order is refused with "Insufficient balance" and
        // the balance stays at 900.
        OrderPage tooMuch = Robolectric.buildActivity(OrderPage.class, order("5000")).setup().get();
        tooMuch.findViewById(R.id.ok_btn).performClick();
        // The status screen is built from the intent the order page started, because its labels,
        // including "DataCard Number", are filled from that intent's extras.
        RechargeStatus refused = Robolectric.buildActivity(RechargeStatus.class, waitForStart(tooMuch)).setup().get();
        assertEquals("Failed", text(refused, R.id.status));
        assertEquals("Insufficient balance", text(refused, R.id.opmsg));
        assertEquals("DataCard Number", text(refused, R.id.namecat));
        assertEquals(900.0, StubServer.balance("MC1001"), 0.001);
    }

    /**
     * Opens Mobile from the given home tile and waits until the operator spinner holds more than
     * its first entry; that entry is a placeholder, since leaving it selected gives "Select
     * Operator".
     */
    private Mobile mobile(int tile) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tile).performClick();
        final Mobile mobile = Robolectric.buildActivity(Mobile.class, waitForStart(home)).setup().get();
        waitFor(() -> ((Spinner) mobile.findViewById(R.id.spinner_operator)).getAdapter().getCount() > 1);
        return mobile;
    }

    @Test
    public void mobileOffersItsKindOfOperatorsAndHandsTheOrderOn() throws Exception {
        login();
        Spinner postpaid = (Spinner) mobile(R.id.laypostpaid).findViewById(R.id.spinner_operator);
        // The postpaid tile gives two entries, the placeholder and one operator, while the prepaid
        // tile below gives three, so the list shown depends on the tile used.
        assertEquals(2, postpaid.getAdapter().getCount());
        assertEquals("Airtel Postpaid", postpaid.getAdapter().getItem(1));

        Mobile mobile = mobile(R.id.laypripaid);
        Spinner operators = (Spinner) mobile.findViewById(R.id.spinner_operator);
        assertEquals(3, operators.getAdapter().getCount());
        // Nine digits are refused and ten accepted; the checks then go operator, then amount, in
        // the same order as the data card form.
        type(mobile, R.id.mobileNumber, "987654321");
        mobile.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.mobileNumber, "9876543210");
        mobile.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        // Selecting position 1 picks the operator whose code reaches the order intent as "AT",
        // with category "mob" and servicetype "1".
        operators.setSelection(1);
        mobile.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.amount, "49");
        mobile.findViewById(R.id.btn_recharge).performClick();
        Intent order = waitForStart(mobile);
        assertEquals(OrderPage.class.getName(), order.getComponent().getClassName());
        assertEquals("mob", order.getStringExtra("cat"));
        assertEquals("AT", order.getStringExtra("op_code"));
        assertEquals("1", order.getStringExtra("servicetype"));
    }

    @Test
    public void browsePlansShowsTheOperatorsSmsAndOtherPlans() throws Exception {
        login();
        Mobile mobile = mobile(R.id.laypripaid);
        // Browse plans needs an operator too and shows the same toast while the placeholder is
        // still selected.
        mobile.findViewById(R.id.browse_plans).performClick();
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        ((Spinner) mobile.findViewById(R.id.spinner_operator)).setSelection(1);
        mobile.findViewById(R.id.browse_plans).performClick();
        final TabPagerActivity plans = Robolectric.buildActivity(TabPagerActivity.class, waitForStart(mobile)).setup().get();
        // The plan tabs are fragments created after setup, so the list view exists only once the
        // pager has made its first page.
        waitFor(() -> plans.findViewById(R.id.browse_list) != null);
        // show_list holds three plans, but the first page's list shows only two, the SMS Pack and
        // Other entries.
        assertEquals(3, TabPagerActivity.show_list.size());
        ListView list = (ListView) plans.findViewById(R.id.browse_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SMS Pack", ((java.util.HashMap<?, ?>) list.getAdapter().getItem(0)).get("category"));
        assertEquals("Other", ((java.util.HashMap<?, ?>) list.getAdapter().getItem(1)).get("category"));
        // the pager detaches a page that scrolls away and attaches it again when it comes back
        FragmentManager fragments = plans.getSupportFragmentManager();
        Fragment page = fragments.getFragments().get(0);
        // commitNow runs each transaction at once, so the check below sees the page's rebuilt view
        // and confirms it gets its two rows back.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(2, ((ListView) plans.findViewById(R.id.browse_list)).getAdapter().getCount());
    }
}
