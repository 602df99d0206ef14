package com.BelteTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Starts the stand-in server with its seed data and offers the steps every screen test takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent waitForStart(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void assertStarts(Activity activity, Class<?> screen) throws Exception {
        assertEquals(screen.getName(), waitForStart(activity).getComponent().getClassName());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in with the stand-in member's PIN through PincodePermission, as the agent does; a kept PIN opens Home at once. */
    public static void login() throws Exception {
        PincodePermission pin = Robolectric.buildActivity(PincodePermission.class).setup().get();
        if (shadowOf(pin).peekNextStartedActivity() == null) {
            type(pin, R.id.edtPin, "1234");
            pin.findViewById(R.id.btnPin).performClick();
        }
        assertStarts(pin, HomeActivity.class);
        assertTrue(pin.getSharedPreferences(pin.getString(R.string.sharedlogin), 0).contains("info"));
    }
}
