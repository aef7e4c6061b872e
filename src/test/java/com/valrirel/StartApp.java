/*
 * Finds the manifest's launcher activity through the package manager, then follows the chain of
 * activities it starts, for at most five steps. Each step builds the started activity from its
 * intent, takes it through the lifecycle, gives the main looper 3 s and prints the visible texts
 * of its window. The chain ends when nothing more is started, when the next intent has no
 * component (it is printed after "->"), or after the fifth step. The server is stopped in finally
 * whatever happens.
 */
package com.valrirel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.valrirel.stubs.LocalDocumentsProvider;
import com.valrirel.stubs.LocalDownloadsProvider;

import stubserver.CloudFilesServer;

/**
 * The start command (README): the stand-in server in this process, the app pointed at it, and the
 * manifest's launcher activity run under Robolectric; prints each activity reached and its texts.
 * Not a test (no *Test name): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        CloudFilesServer server = CloudFilesServer.start(0, Files.createTempDirectory("cloud-files"));
        System.setProperty("xcconnect.base_url", server.baseUrl());
        TestDevice.online();
        // Local folders registered as the document and Downloads providers give storage pickers
        // and saves a real place on the host.
        LocalDocumentsProvider.register(Files.createTempDirectory("storage").toFile());
        LocalDownloadsProvider.register(Files.createTempDirectory("downloads").toFile());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // resolveActivity returns null when no launcher activity matches, and the next line
            // would then fail on launcher.activityInfo.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            // setClassName makes the launch intent explicit, so it names the class that
            // Class.forName loads below.
            Intent next = launch.setClassName(app, launcher.activityInfo.name);
            // The cap of five steps ends a chain of screens that keep starting each other.
            for (int step = 0; next != null && step < 5; step++) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
                // As on a device, an activity that finishes in onCreate is not started or resumed.
                if (!controller.get().isFinishing()) {
                    controller.start().postCreate(null).resume().visible();
                }
                Activity activity = controller.get();
                // Three seconds of looper time covers delayed posts such as the splash screen's 2
                // s wait.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                System.out.println("== " + activity.getClass().getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is followed only once.
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                // An intent without a component, such as a VIEW link, has no class to build, so it
                // is only printed and the chain stops.
                if (next != null && next.getComponent() == null) {
                    System.out.println("-> " + next);
                    next = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the views depth-first; a view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
