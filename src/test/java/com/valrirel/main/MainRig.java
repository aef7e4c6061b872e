/*
 * Builds a fresh environment for each main-screen test. The constructor starts a file server on a
 * temporary directory and points the app at it through a system property. It also registers a
 * documents provider rooted in another temporary directory and stores that provider's folder URI
 * as the app's destination folder. Tests then call signIn, which fills token, seed files straight
 * into folder or through the API into the cloud, and start activities through track. Meanwhile the
 * static await pumps the main looper while background work finishes. stop must run after each
 * test: it destroys the tracked activities and then stops the server.
 */
package com.valrirel.main;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.MainActivity;
import com.valrirel.TestDevice;
import com.valrirel.api.ApiService;
import com.valrirel.api.FileResponse;
import com.valrirel.api.LoginRequest;
import com.valrirel.api.LoginResponse;
import com.valrirel.stubs.LocalDocumentsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.JvmClassMappingKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CloudFilesServer;
import unnamed.PreferencesHolder;
import unnamed.KoinScopes;

/**
 * Test support for the main screen: a stand-in server of its own, a signed-in account, the
 * destination folder XCSoarData served by the documents stand-in, files put in the folder or the
 * cloud, and waiting for the app's background work.
 */
final class MainRig {
    /**
     * The server belongs to this rig alone; tests build expected share and upload links from its
     * baseUrl.
     */
    final CloudFilesServer server;
    final File folder;
    final Uri tree;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until signIn, so cloud and cloudText only work after a sign-in; a later signIn
     * replaces it.
     */
    String token;
    /**
     * Controllers handed to track, destroyed by stop in the order they were added.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    MainRig() throws Exception {
        server = CloudFilesServer.start(0, Files.createTempDirectory("cloud-files"));
        // This is set in the constructor, so the property is already in place when a test calls
        // signIn or launch.
        System.setProperty("xcconnect.base_url", server.baseUrl());
        File root = Files.createTempDirectory("device").toFile();
        LocalDocumentsProvider.register(root);
        folder = new File(root, "XCSoarData");
        folder.mkdirs();
        // This URI names the same XCSoarData directory as folder, because the provider was
        // registered with root just above.
        tree = LocalDocumentsProvider.treeUri(LocalDocumentsProvider.AUTHORITY, "XCSoarData");
        // commit writes synchronously, so the destination is stored before the constructor
        // returns.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("destination_folder", tree.toString()).commit();
    }

    /**
     * Defaults to true; offline() must be called before signIn to take effect.
     */
    private boolean online = true;

    /** The device stays without network. */
    MainRig offline() {
        online = false;
        return this;
    }

    /** Signs in through the app's API client and session store. */
    MainRig signIn(String email, String password) throws Exception {
        // An offline rig skips TestDevice.online, but the login request below still goes to the
        // server.
        if (online) {
            TestDevice.online();
        }
        // execute runs the call synchronously on the test thread.
        LoginResponse login = api().login(new LoginRequest(email, password)).execute().body();
        token = login.getToken();
        // Storing the token, expiry and email through PreferencesHolder is what the app reads as
        // the signed-in session; the rig's own API calls pass token explicitly instead.
        koin(PreferencesHolder.class).saveLogin(token, login.getExpiresAt(), email);
        return this;
    }

    ApiService api() {
        return koin(ApiService.class);
    }

    <T> T koin(Class<T> type) {
        // Converts the Java class to a Kotlin class and asks the app's KoinScopes scope for it,
        // passing null for the last two arguments; the cast is unchecked.
        return (T) KoinScopes.koinScope(app).get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    /** A file of the destination folder. */
    File local(String path, String text) throws Exception {
        File file = new File(folder, path);
        // Creates subfolders first, so a path such as logs/flight.igc works.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A file uploaded to the account's cloud. */
    FileResponse cloud(String name, String text) throws Exception {
        RequestBody body = RequestBody.create(text.getBytes(StandardCharsets.UTF_8), MediaType.parse("application/octet-stream"));
        // Returns the server's description of the new file; tests use its id, for example to mark
        // it protected.
        return api().uploadFile(token, null, name, body).execute().body();
    }

    /** The text of the account's cloud file of this name, or null. */
    String cloudText(String name) throws Exception {
        // Reads only the first page, 100 files from offset 0, so a file beyond the first hundred
        // gives null; with duplicate names the first listed wins.
        for (FileResponse file : api().listFiles(token, null, 100, 0).execute().body().getFiles()) {
            if (file.getName().equals(name)) {
                return api().downloadFile(token, file.getId()).execute().body().string();
            }
        }
        return null;
    }

    /** The text of the folder's file at path, or null. */
    String localText(String path) throws Exception {
        File file = new File(folder, path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Main started and its first sync done. */
    ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> main = track(Robolectric.buildActivity(MainActivity.class).setup());
        // Waits for the refresh to end and for at least one file in the repository, so a test with
        // an empty cloud and an empty folder would time out here.
        await(() -> !main.get().getViewModel().refreshing.getValue() && !main.get().getViewModel().getRepository().currentFiles().isEmpty());
        return main;
    }

    /** Runs the main looper until the condition holds (background threads run meanwhile). */
    static void await(BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time, checked after each poll.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The looper is idled before each check, so main-thread work posted by background
            // threads is run; those threads progress during the 20 ms sleep.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The views of a type under a view, in layout order. */
    static <T extends View> List<T> views(View view, Class<T> type) {
        // The walk is depth-first and pre-order: a view comes before its children, and children
        // come in index order.
        ArrayList<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts shown under a view, joined by newlines. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only the TextView's own visibility is checked, so a visible TextView inside a GONE
        // parent is still collected; every text, the last included, ends in a newline.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** An activity of the test, destroyed at the end (AppCompat keeps live activities in a static list). */
    <T extends ActivityController<?>> T track(T controller) {
        // Returns the same controller so that the call can wrap a builder chain.
        started.add(controller);
        return controller;
    }

    void stop() {
        for (ActivityController<?> controller : started) {
            try {
                // Pauses, stops and destroys in lifecycle order; a controller whose activity
                // already ended throws, and that exception is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        // The server is stopped last; in aFailedSyncIsShown it has already been stopped before
        // this runs.
        server.stop();
    }
}
