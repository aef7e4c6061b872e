/*
 * Runs SplashActivity against a server from AccountTestSupport, started once for the class, and
 * moves the paused main looper by hand to check timing. At 1.9 s nothing has started, and by 2.1 s
 * MainActivity has started. The intent the splash started is then used to build a real
 * MainActivity, to see where that screen leads. Signed out it leads to LoginActivity, and signed
 * in without a destination folder it leads to InitialSetupActivity.
 */
package com.valrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher shows the version and moves on after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AccountTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AccountTestSupport.stopServer();
    }

    @Test
    public void signedOutTheStartShowsTheVersionThenLeadsToSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The label is read before any looper time passes, so it must be set while the activity is
        // created.
        assertEquals("Version 1.4.1", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());
        // 1900 ms is short of the 2 s wait, so no activity may have started yet; the next 200 ms
        // passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it starts MainActivity.
        assertTrue(splash.isFinishing());
        // Signed out, the main screen sends the user on to sign in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInWithoutAFolderTheStartLeadsToFolderSetup() throws Exception {
        // The session is saved before the splash is built, and no destination folder is stored, so
        // MainActivity takes the setup route.
        AccountTestSupport.signIn("pilot@example.com", "glide123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Exactly 2000 ms is enough here, so the start fires when the wait has fully passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(InitialSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
