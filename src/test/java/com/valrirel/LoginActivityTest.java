/*
 * Tests the sign-in screen against the account server, started once for the class. typeIn builds a
 * fresh activity through its whole lifecycle and fills both fields. Each test then submits by
 * button or keyboard and waits for the asynchronous outcome. Results are read from the
 * PreferencesHolder that Koin supplies and from the intents the activity started.
 */
package com.valrirel;

import static com.valrirel.AccountTestSupport.koin;
import static com.valrirel.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferencesHolder;

/** Sign in: LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AccountTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AccountTestSupport.stopServer();
    }

    private static LoginActivity typeIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    @Test
    public void goodPasswordSignsInAndLeadsToFolderSetup() throws Exception {
        LoginActivity activity = typeIn("pilot@example.com", "glide123");
        activity.findViewById(R.id.login).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Sign-in runs asynchronously; finishing marks that it completed, and only then is the
        // started intent read.
        waitFor(activity::isFinishing);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        PreferencesHolder prefs = koin(PreferencesHolder.class);
        assertEquals("pilot@example.com", prefs.getAccount());
        assertTrue(prefs.getAuthToken() != null);
        // Besides the account and token, a successful sign-in stores the channel, which is read
        // here straight from the preferences object.
        assertEquals("stable", prefs.preferences.getString("channel", null));
        // The next sign-in screen fills in the last e-mail.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("pilot@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void wrongPasswordFromTheKeyboardShowsTheServersMessage() throws Exception {
        LoginActivity activity = typeIn("pilot@example.com", "wrong");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The toast repeats the server's message word for word, the spinner is hidden again, the
        // screen stays open and no token is saved.
        assertEquals("invalid email or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(koin(PreferencesHolder.class).getAuthToken());
    }

    @Test
    public void anEmptyFieldDoesNothing() throws Exception {
        LoginActivity activity = typeIn("pilot@example.com", "");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> true);

        // An empty password stops the attempt before any work: no spinner, no next screen and no
        // toast.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void linksOpenTheServersPagesInTheBrowser() {
        // Empty fields are enough here, since the links need no input.
        LoginActivity activity = typeIn("", "");
        ShadowActivity shadow = shadowOf(activity);
        // Links and page paths are paired by index. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the intent of its own click. Each intent must be an
        // ACTION_VIEW for the server's base URL with the page path appended.
        int[] links = {R.id.link_forgot_password, R.id.link_register, R.id.link_user_agreement, R.id.link_privacy_policy};
        String[] pages = {"forgot-password", "register", "user-agreement", "privacy-policy"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(AccountTestSupport.server.baseUrl() + pages[i], intent.getDataString());
        }
    }
}
