/*
 * Tests the first-run folder choice. Before each test it signs in against the account server,
 * started once for the class, and serves a fresh temporary directory as device storage through
 * LocalDocumentsProvider. Packages installed into Robolectric's package manager decide which radio
 * options the screen offers. Choosing one, or the manual link, starts a document-tree picker whose
 * answer answerPicker feeds back. A kept choice means the tree URI is stored under
 * destination_folder in the prefs file, MainActivity is started and the setup screen finishes.
 */
package com.valrirel;

import static com.valrirel.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrirel.stubs.LocalDocumentsProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the destination folder, with the device's storage served by the documents stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupActivityTest {
    /**
     * A new directory per test, so folders made by one test never show up in another.
     */
    private File storage;

    @BeforeClass
    public static void startServer() throws Exception {
        AccountTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AccountTestSupport.stopServer();
    }

    @Before
    public void signInAndServeStorage() throws Exception {
        signIn("pilot@example.com", "glide123");
        storage = Files.createTempDirectory("storage").toFile();
        LocalDocumentsProvider.register(storage);
    }

    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // Only the package name and version name are set, and the tests show that this is enough
        // for the screen to treat the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Answers the started tree picker with the stand-in's tree for path and checks that Main opens with it kept. */
    private static void answerPicker(InitialSetupActivity activity, Intent picker, String path) {
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = LocalDocumentsProvider.treeUri(LocalDocumentsProvider.AUTHORITY, path);
        // Delivers the result to the activity as if the system picker had returned RESULT_OK with
        // the chosen tree as data; the stored preference is then compared with that URI as a
        // string.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(tree.toString(), activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("destination_folder", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInstalledFlightAppsFolderIsSuggestedAndUsed() {
        install("org.xcsoar", "7.43");
        // Options are already in place right after setup(), so the package and its media folder
        // are created before the activity is built.
        new File(storage, "Android/media/org.xcsoar").mkdirs();
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        RadioGroup options = activity.findViewById(R.id.suggested_folder_options);
        assertEquals(1, options.getChildCount());
        RadioButton first = (RadioButton) options.getChildAt(0);
        assertEquals("Android/media/org.xcsoar (XCSoar)", first.getText().toString());
        assertTrue(first.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.no_suggested_folder_message).getVisibility());

        activity.findViewById(R.id.use_selected_folder_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // The picker opens at the suggested folder: its initial URI has the document id primary:
        // followed by the folder's path inside storage.
        assertEquals("primary:Android/media/org.xcsoar", DocumentsContract.getDocumentId(initial));
        answerPicker(activity, picker, "Android/media/org.xcsoar");
    }

    @Test
    public void withNoFlightAppTheFolderIsPickedByHand() {
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        // With no known package installed there are no options, so the message shows and the use
        // button is hidden, leaving only the manual link.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_suggested_folder_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.use_selected_folder_button).getVisibility());

        new File(storage, "Flights").mkdirs();
        activity.findViewById(R.id.manual_folder_link).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The manual path starts the picker with no initial folder.
        assertNull(picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        answerPicker(activity, picker, "Flights");
    }

    @Test
    public void suggestionsFollowTheOrderOfTheKnownApps() {
        // The packages are installed in a different order from the expected list, and no media
        // folders are created, yet all three become options.
        install("org.xcontest.XCTrack", "0.9");
        install("org.xcsoar", "7.43");
        install("org.xcsoar.testing", "7.44");
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        RadioGroup options = activity.findViewById(R.id.suggested_folder_options);
        // The order of Constants.STORAGE_LOCATIONS, not of installation.
        assertEquals(3, options.getChildCount());
        assertEquals("Android/media/org.xcsoar (XCSoar)", ((RadioButton) options.getChildAt(0)).getText().toString());
        assertEquals("Android/media/org.xcsoar.testing (XCSoar Testing)", ((RadioButton) options.getChildAt(1)).getText().toString());
        assertEquals("Android/media/org.xcontest.XCTrack (XCTrack)", ((RadioButton) options.getChildAt(2)).getText().toString());
    }
}
