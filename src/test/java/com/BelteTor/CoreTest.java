/*
 * Robolectric screen tests against StubServer, which AppTest resets to its seed data before each
 * test. They cover the PIN login and what it stores in the two preference files, the kept login
 * that skips the PIN until sign-out, spinners closing when the server is down, navigation from
 * Home and Profile, the recharge result screen, and how HomeActivity routes an AEPS token reply.
 * Requests run on the app's own threads, so any check that depends on a reply goes through
 * waitFor, while purely local steps are asserted directly.
 */
package com.BelteTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Welnonex.AepsActivities.SearchCustomer;
import com.Welnonex.AepsWalletActivity;
import com.Welnonex.BBPSActivity;
import com.Welnonex.MainMposActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class CoreTest extends AppTest {

    @Test
    public void loginStoresTheMemberAndOpensHome() throws Exception {
        login();
        // The Reports instance serves only as a Context for reading the preference files that the
        // login filled.
        Activity any = Robolectric.buildActivity(Reports.class).setup().get();
        SharedPreferences login = any.getSharedPreferences(any.getString(R.string.sharedlogin), 0);
        assertEquals("MC1001", login.getString("mcode", null));
        assertEquals("9000000000", login.getString("mob", null));
        assertEquals("1000.00", login.getString("bal", null));
        assertTrue(login.getString("news", null).contains("NewsDesc"));
        // The login also fills the separate HomeActivity.PREFS_NAME file with the member code and
        // member id.
        SharedPreferences prefs = any.getSharedPreferences(HomeActivity.PREFS_NAME, 0);
        assertEquals("MC1001", prefs.getString("mcode", null));
        assertEquals("M1001", prefs.getString("memberid", null));
    }

    @Test
    public void emptyOrWrongPinStaysOnTheScreen() throws Exception {
        // A click with an empty PIN must not reach the server or show any toast.
        final PincodePermission pin = Robolectric.buildActivity(PincodePermission.class).setup().get();
        pin.findViewById(R.id.btnPin).performClick();
        assertNull(ShadowToast.getLatestToast());
        type(pin, R.id.edtPin, "9999");
        pin.findViewById(R.id.btnPin).performClick();
        // A wrong PIN gets a reply with ResponseCode 0, and the screen shows that reply in a
        // toast; the test waits for it because the request runs off the main thread.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"ResponseCode\":\"0\""));
        // On failure the screen stays put and stores nothing.
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertTrue(pin.getSharedPreferences(pin.getString(R.string.sharedlogin), 0).getAll().isEmpty());
    }

    @Test
    public void theNextStartSkipsThePinUntilSignOutAndLoginSendsTheStoredMobile() throws Exception {
        login();
        // While a login is kept, a fresh PIN screen goes straight to Home without any input.
        assertStarts(Robolectric.buildActivity(PincodePermission.class).setup().get(), HomeActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.ll_signout).performClick();
        assertStarts(profile, PincodePermission.class);
        // Replacing the stored mobile after sign-out makes the correct PIN fail, which shows that
        // login sends the stored mobile rather than a fixed one.
        profile.getSharedPreferences(profile.getString(R.string.sharedlogin), 0).edit().putString("mob", "9111111111").commit();
        PincodePermission pin = Robolectric.buildActivity(PincodePermission.class).setup().get();
        // After sign-out the PIN screen no longer jumps ahead on start.
        assertNull(shadowOf(pin).getNextStartedActivity());
        type(pin, R.id.edtPin, "1234");
        pin.findViewById(R.id.btnPin).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"ResponseCode\":\"0\""));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestClosesItsSpinner() throws Exception {
        login();
        // With down set, requests fail, yet each screen's progress dialog must still close.
        StubServer.down = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Taken right after setup, the latest dialog is the spinner that screen opened for its
        // first request.
        final Dialog balance = ShadowDialog.getLatestDialog();
        waitFor(() -> !balance.isShowing());
        Robolectric.buildActivity(DataCard.class).setup();
        final Dialog operators = ShadowDialog.getLatestDialog();
        waitFor(() -> !operators.isShowing());
    }

    @Test
    public void homeShowsNewsAndBalancesAndOpensEveryScreen() throws Exception {
        login();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The news line is asserted at once because it is ready after setup; the balances come
        // from the server and need waitFor.
        assertTrue(text(home, R.id.news).startsWith("Welcome Asha Traders : your balance is Rs 1000.00"));
        waitFor(() -> text(home, R.id.mybal).equals("1000.00") && text(home, R.id.AepsBalance).equals("500.00")
                && "1000.00".equals(home.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getString("bal", null)));
        // the next start shows the balances Balance cached, before the server answers
        StubServer.reset();
        // create() alone, without start or resume, is enough for the kept balances to show, and no
        // wait is needed.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals("1000.00", text(again, R.id.mybal));
        assertEquals("500.00", text(again, R.id.AepsBalance));

        // tiles[i] must open screens[i]; several tiles share a screen, e.g. three open DMR and two
        // open Wallet.
        int[] tiles = {R.id.laylandlinerecharge, R.id.laydthrecharge, R.id.layele, R.id.laydatacard, R.id.money_transfer,
                R.id.layhistory, R.id.llAeps, R.id.ll_bbps, R.id.llMpos, R.id.btn_sent, R.id.btn_add, R.id.txt_sent,
                R.id.txt_add, R.id.txt_profile, R.id.txt_help};
        Class<?>[] screens = {LandLine.class, DTH.class, Electricity.class, DataCard.class, DMR.class, Reports.class,
                SearchCustomer.class, BBPSActivity.class, MainMposActivity.class, DMR.class, Wallet.class, DMR.class,
                Wallet.class, ProfileActivity.class, Help.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // assertStarts takes the started intent off the queue, so each loop step checks only
            // what its own click opened.
            assertStarts(home, screens[i]);
        }
        // Prepaid and postpaid both open Mobile and differ only in the prepost value they save.
        home.findViewById(R.id.laypripaid).performClick();
        assertStarts(home, Mobile.class);
        assertEquals("prepaid", home.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getString("prepost", null));
        home.findViewById(R.id.laypostpaid).performClick();
        assertStarts(home, Mobile.class);
        assertEquals("postpaid", home.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getString("prepost", null));

        BottomNavigationView navigation = (BottomNavigationView) home.findViewById(R.id.navigation);
        // Setting the selected item by id runs the same selection listener a tap would.
        int[] items = {R.id.action_item2, R.id.action_item3, R.id.action_item4};
        Class<?>[] itemScreens = {EditProfile.class, WalletHistory.class, Help.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            assertStarts(home, itemScreens[i]);
        }

        int[] wallets = {R.id.radio_mainWallet, R.id.radio_aepsWallet};
        Class<?>[] walletScreens = {WalletHistory.class, AepsWalletActivity.class};
        // The wallet dialog is opened anew for each choice; the checked radio button decides which
        // screen its OK button opens.
        for (int i = 0; i < wallets.length; i++) {
            home.findViewById(R.id.txt_wallet).performClick();
            AlertDialog wallet = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) wallet.findViewById(wallets[i])).setChecked(true);
            wallet.findViewById(R.id.btn_okWallet).performClick();
            assertStarts(home, walletScreens[i]);
        }

        // Back asks for confirmation instead of leaving at once; the positive button then finishes
        // Home.
        home.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to Quit Your Application", ((TextView) quit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the button click run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileShowsTheMemberAndSignsOut() throws Exception {
        login();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Profile shows the seeded member's name and e-mail.
        assertEquals("Asha Traders", text(profile, R.id.txt_name));
        assertEquals("asha@example.com", text(profile, R.id.txt_email));

        profile.findViewById(R.id.ll_profile).performClick();
        Intent edit = waitForStart(profile);
        // EditProfile is built from the very intent Profile started, so it receives whatever
        // extras Profile put in.
        EditProfile editProfile = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        assertEquals("Asha Traders", text(editProfile, R.id.txt_name));
        assertEquals("asha@example.com", text(editProfile, R.id.txt_email));

        // rows[i] must open screens[i].
        int[] rows = {R.id.ll_fund, R.id.ll_bank, R.id.ll_mycommision, R.id.ll_dmr, R.id.ll_transaction, R.id.ll_contact, R.id.ll_change_pass};
        Class<?>[] screens = {Wallet.class, BankDetails.class, MyCommission.class, MemberDmrReport.class, Reports.class, ContactUs.class, ChangePassword.class};
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            assertStarts(profile, screens[i]);
        }

        profile.findViewById(R.id.ll_signout).performClick();
        assertStarts(profile, PincodePermission.class);
        // Signing out empties the HomeActivity preference file and finishes the profile screen.
        assertTrue(profile.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getAll().isEmpty());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void rechargeStatusShowsItsResultAndReturnsHome() throws Exception {
        // The cat value "mob" makes the screen label the number as a mobile number.
        Intent result = new Intent().putExtra("cat", "mob").putExtra("number", "9876543210").putExtra("op_name", "Airtel")
                .putExtra("service_name", "Prepaid").putExtra("amount", "100").putExtra("status", "Success").putExtra("opmessage", "done");
        RechargeStatus status = Robolectric.buildActivity(RechargeStatus.class, result).setup().get();
        assertEquals("Mobile Number", text(status, R.id.namecat));
        assertEquals("9876543210", text(status, R.id.mobile));
        assertEquals("Success", text(status, R.id.status));
        assertEquals("done", text(status, R.id.opmsg));
        status.findViewById(R.id.ok_btn).performClick();
        // OK goes back to Home and finishes the status screen.
        assertStarts(status, HomeActivity.class);
        assertTrue(status.isFinishing());
    }

    @Test
    public void aepsTokenReplyGoesToThePartnerAppOrItsStorePage() throws Exception {
        // No login is needed here: onResult is called directly with fixed replies, so no request
        // is made.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String reply = "{\"RESPONSE\":\"OK\",\"DATA\":{\"token\":\"t1\",\"contactNo\":\"9000000000\",\"agentCode\":\"A1\",\"ts\":\"17\"}}";
        String partner = "aepsapp.paisanikal.com.aepsandroid";

        // With no launcher activity known for the partner package, an OK reply opens that
        // package's store page through a market URI.
        home.onResult(reply, "aeps", true, null);
        assertEquals("market://details?id=" + partner, waitForStart(home).getDataString());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = partner;
        launcher.activityInfo.name = partner + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(partner);
        // Once a launcher is registered for the package, the same reply sends the token data to
        // its main activity with ACTION_SEND.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(main, launcher);
        home.onResult(reply, "aeps", true, null);
        Intent send = waitForStart(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName(partner, partner + ".Main"), send.getComponent());
        assertEquals("t1", send.getStringExtra("token"));
        assertEquals("A1", send.getStringExtra("agentCode"));

        // A reply that is not OK, or no reply at all, gives the same not-active toast.
        home.onResult("{\"RESPONSE\":\"NO\"}", "aeps", false, "no");
        assertEquals("Your Aeps Service Not Active", ShadowToast.getTextOfLatestToast());
        home.onResult(null, "aeps", false, "no");
        assertEquals("Your Aeps Service Not Active", ShadowToast.getTextOfLatestToast());
    }
}
