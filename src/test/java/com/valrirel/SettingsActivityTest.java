/*
 * Tests the settings screen, signing in against the account server before each test and keeping
 * the token for direct API calls. open() builds the activity through its whole lifecycle and
 * text() reads a label. prefs() reads the app's prefs file directly, so stored values are checked
 * apart from what the screen shows. The tests cover the theme, the destination folder and close
 * action, the switches, cache clearing, the account and quota lines, sign-out and the browser
 * links.
 */
package com.valrirel;

import static com.valrirel.AccountTestSupport.koin;
import static com.valrirel.AccountTestSupport.setFolder;
import static com.valrirel.AccountTestSupport.signIn;
import static com.valrirel.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.valrirel.api.ApiService;
import com.valrirel.stubs.LocalDocumentsProvider;

import java.io.File;
import java.nio.file.Files;

import okhttp3.RequestBody;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ByteFormat;
import unnamed.PreferencesHolder;

/** The settings screen, signed in at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set fresh by each sign-in; used for uploads made straight through ApiService and to check
     * that the server rejects it after sign-out.
     */
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        AccountTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AccountTestSupport.stopServer();
    }

    @Before
    public void signInFirst() throws Exception {
        token = signIn("pilot@example.com", "glide123");
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** The close action as the toolbar shows it, once its menu is built. */
    private static MenuItem closeAction(SettingsActivity activity) {
        // Pending main-looper work runs first, so a menu built by posted work already exists when
        // the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar_include)).getMenu().findItem(R.id.action_close);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void theChosenThemeIsStoredAndApplied() {
        SettingsActivity activity = open();
        assertEquals("System default", text(activity, R.id.theme_value));
        activity.findViewById(R.id.theme_value).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 2 of the theme dialog is the dark choice: it is stored as dark, it sets the night
        // mode to YES, and a newly opened screen labels it Dark.
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals("dark", prefs().getString("theme_mode", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", text(open(), R.id.theme_value));
        // The default night mode is process-wide, so it is reset for the tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void theFolderIsShownShortAndChangedThroughThePicker() throws Exception {
        LocalDocumentsProvider.register(Files.createTempDirectory("storage").toFile());
        // The folder is stored before the screen opens, since its label is checked right after
        // setup.
        setFolder(LocalDocumentsProvider.treeUri(LocalDocumentsProvider.AUTHORITY, "XCSoarData/My Tasks").toString());
        SettingsActivity activity = open();
        // The label shows the folder's path within the tree, not the URI that setFolder stored.
        assertEquals("XCSoarData/My Tasks", text(activity, R.id.destination_folder_path));

        activity.findViewById(R.id.folder_icon).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = LocalDocumentsProvider.treeUri(LocalDocumentsProvider.AUTHORITY, "Android/media/org.xcsoar");
        // The picker's answer is stored, and the label on the same screen updates without
        // reopening it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs().getString("destination_folder", null));
        assertEquals("Android/media/org.xcsoar", text(activity, R.id.destination_folder_path));
    }

    @Test
    public void withNoFolderTheLabelSaysSoAndCloseIsHidden() {
        SettingsActivity activity = open();
        assertEquals(activity.getString(R.string.label_folder_not_selected), text(activity, R.id.destination_folder_path));
        // Without a stored folder the close action is hidden; with one, as in the next test, it is
        // shown and finishes the screen.
        assertFalse(closeAction(activity).isVisible());
    }

    @Test
    public void closeIsShownWithAFolderAndClosesTheScreen() {
        setFolder("content://com.android.externalstorage.documents/tree/primary%3AXCSoarData");
        SettingsActivity activity = open();
        MenuItem close = closeAction(activity);
        assertTrue(close.isVisible());
        activity.onOptionsItemSelected(close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSwitchesAreStored() {
        SettingsActivity activity = open();
        CompoundButton autoUpload = activity.findViewById(R.id.auto_upload_igc_switch);
        CompoundButton ignoreDefault = activity.findViewById(R.id.ignore_default_tsk_switch);
        // The defaults are automatic upload off and ignore_default_tsk on. Each click writes at
        // once. The fallback values passed to getBoolean are the opposite of those expected, so an
        // unwritten key fails the check.
        assertFalse(autoUpload.isChecked());
        assertTrue(ignoreDefault.isChecked());
        autoUpload.performClick();
        ignoreDefault.performClick();
        assertTrue(prefs().getBoolean("auto_upload_igc", false));
        assertFalse(prefs().getBoolean("ignore_default_tsk", true));
    }

    @Test
    public void clearingTheCacheKeepsTmpAndShowsTheNewSize() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File blob = new File(cache, "igc/f1");
        blob.getParentFile().mkdirs();
        // The 4096 bytes under igc and 10 under tmp make the first total 4106; clearing removes
        // the igc file but keeps tmp, so the size drops to 10.
        Files.write(blob.toPath(), new byte[4096]);
        File partial = new File(cache, "tmp/blob.part");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[10]);
        SettingsActivity activity = open();
        // The size is worked out asynchronously, so the test waits for the exact formatted text
        // instead of reading it once.
        waitFor(() -> text(activity, R.id.cache_size_text).equals(ByteFormat.formatBytes(4106)));

        activity.findViewById(R.id.clear_cache_action).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(blob.exists());
        assertTrue(partial.exists());
        waitFor(() -> text(activity, R.id.cache_size_text).equals(ByteFormat.formatBytes(10)));
    }

    @Test
    public void theAccountShowsItsQuotaChannelAndVersion() throws Exception {
        ApiService api = koin(ApiService.class);
        api.uploadFile(token, null, "first.igc", RequestBody.create(new byte[1000])).execute();
        // Two uploads of 1000 and 500 bytes, made straight through ApiService with the saved
        // token, give 2 files and 1500 bytes used.
        api.uploadFile(token, null, "second.cup", RequestBody.create(new byte[500])).execute();
        SettingsActivity activity = open();
        // Expected lines are formatted from the same string resources, with 100 and 10485760 as
        // the second figures, so wording changes do not break the test.
        String files = activity.getString(R.string.quota_files_line, 2, 100);
        waitFor(() -> text(activity, R.id.quota_files).equals(files));

        assertEquals(activity.getString(R.string.quota_bytes_line, ByteFormat.formatBytes(1500), ByteFormat.formatBytes(10485760)),
                text(activity, R.id.quota_bytes));
        assertEquals("pilot@example.com", text(activity, R.id.account_name));
        assertEquals("stable", koin(PreferencesHolder.class).preferences.getString("channel", null));
        assertEquals("Version 1.4.1", text(activity, R.id.version_text));
    }

    @Test
    public void signOutEndsTheSessionAndLeadsToSignIn() throws Exception {
        SettingsActivity activity = open();
        activity.findViewById(R.id.logout_icon).performClick();
        // Sign-out finishes the screen asynchronously; once it has, LoginActivity is the next
        // activity and the saved token is gone.
        waitFor(activity::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(koin(PreferencesHolder.class).getAuthToken());
        // The server no longer knows the token.
        assertEquals(401, koin(ApiService.class).authMe(token).execute().code());
        // A later start goes to sign in as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheServersPagesInTheBrowser() {
        SettingsActivity activity = open();
        // Links and page paths pair by index, and each click's intent is consumed before the next
        // click, just as in the sign-in screen's test.
        int[] links = {R.id.link_user_agreement, R.id.link_privacy_policy, R.id.link_feedback};
        String[] pages = {"user-agreement", "privacy-policy", "feedback"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(AccountTestSupport.server.baseUrl() + pages[i], intent.getDataString());
        }
    }
}
