/*
 * Checks how the app reacts to version rules held by the test server. Each test sets rules with
 * setVersionRule and then builds LoginActivity, which asks the server about the running version.
 * Depending on the answer, the screen either starts ForceUpdateActivity with a status extra or
 * shows an update banner. ForceUpdateActivity is also built straight from that intent to check its
 * message, that it does not close on back, and the store intent its button starts.
 */
package com.valrirel;

import static com.valrirel.AccountTestSupport.setVersionRule;
import static com.valrirel.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Version check: the sign-in screen asks the stand-in whether this version (1.4.1) may run. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AccountTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AccountTestSupport.stopServer();
    }

    /**
     * Runs after each test and restores rules under which 1.4.1 is not blocked, not below the
     * minimum and not older than the newest version, so no test's rule leaks into the next.
     */
    @After
    public void resetRules() throws Exception {
        setVersionRule("blocked_versions", Collections.emptyList());
        setVersionRule("min_compatible_version", "1.0.0");
        setVersionRule("newest_version", "1.4.1");
    }

    @Test
    public void aBlockedVersionOpensTheForcedUpdate() throws Exception {
        // Blocking the running version must force an update carrying the status "blocked".
        setVersionRule("blocked_versions", Arrays.asList("1.4.1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(login);
        // A one-slot array lets the lambda store the intent it finds, because a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // The version check finishes after setup, so the test polls until a started activity has
        // been recorded.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(ForceUpdateActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("blocked", started[0].getStringExtra("status"));

        ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, started[0]).setup().get();
        assertEquals(update.getString(R.string.msg_blocked_version),
                ((TextView) update.findViewById(R.id.force_update_message)).getText().toString());
        // Back does not lead into the app.
        update.getOnBackPressedDispatcher().onBackPressed();
        // The activity is still not finishing after back, which shows the back press was consumed
        // instead of closing the screen.
        assertFalse(update.isFinishing());
        update.findViewById(R.id.btn_force_update).performClick();
        // The button starts a VIEW intent on the store URI for this package.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valrirel", store.getDataString());
    }

    @Test
    public void anOtherStatusShowsTheUnsupportedMessage() {
        // A status other than "blocked" selects the unsupported message. The activity is built
        // directly here, without the sign-in check.
        Intent intent = new Intent().putExtra("status", "unsupported");
        ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, intent).setup().get();
        assertEquals(update.getString(R.string.msg_unsupported_version),
                ((TextView) update.findViewById(R.id.force_update_message)).getText().toString());
    }

    @Test
    public void aNewerVersionShowsTheUpdateBanner() throws Exception {
        // A newer version alone only informs the user: the banner appears and no activity is
        // started.
        setVersionRule("newest_version", "1.5.0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View banner = login.findViewById(R.id.update_banner_layout);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
