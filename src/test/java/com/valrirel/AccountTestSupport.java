/*
 * Gathers static helpers for Robolectric tests that run against a CloudFilesServer in a temp
 * directory. The helpers work in a fixed order. startServer must run before the Application reads
 * the base URL. setVersionRule edits the server's config.json. signIn and setFolder prepare the
 * app's stored state. waitFor pumps the main looper until an asynchronous result appears. server
 * and data are static, so they are shared by every test in the process until startServer replaces
 * them.
 */
package com.valrirel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrirel.api.ApiService;
import com.valrirel.api.LoginRequest;
import com.valrirel.api.LoginResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import kotlin.jvm.JvmClassMappingKt;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudFilesServer;
import unnamed.PreferencesHolder;
import unnamed.KoinScopes;

/** The stand-in server for the sign-in, folder setup and settings tests, and their waits. */
final class AccountTestSupport {
    static CloudFilesServer server;
    static Path data;

    private AccountTestSupport() {
    }

    /** Starts a fresh stand-in server and points the app at it (before the Application starts). */
    static void startServer() throws Exception {
        data = Files.createTempDirectory("account-server");
        // Port 0 lets the system pick a free port, and the real address is taken from
        // server.baseUrl().
        server = CloudFilesServer.start(0, data);
        // This is the property that UrlConfig.baseUrl reads.
        System.setProperty("xcconnect.base_url", server.baseUrl());
    }

    static void stopServer() {
        server.stop();
    }

    /** Changes one version rule of the stand-in's config.json, which it reads on each request. */
    static void setVersionRule(String key, Object value) throws Exception {
        Path config = data.resolve("config.json");
        // The whole file is parsed and rewritten. Only the given key is added or replaced, and the
        // other rules stay as they were.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(config), StandardCharsets.UTF_8)).getAsJsonObject();
        json.add(key, new Gson().toJsonTree(value));
        Files.write(config, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static <T> T koin(Class<T> type) {
        // The result is cast without a check. The caller's class picks the Koin binding.
        return (T) KoinScopes.koinScope(RuntimeEnvironment.getApplication()).get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    /** Signs in through the app's API service and session holder, as the sign-in screen does. */
    static String signIn(String email, String password) throws Exception {
        LoginResponse login = koin(ApiService.class).login(new LoginRequest(email, password)).execute().body();
        // The session holder stores the returned token and its expiry under the email, so later
        // app calls run as this user.
        koin(PreferencesHolder.class).saveLogin(login.getToken(), login.getExpiresAt(), email);
        return login.getToken();
    }

    static void setFolder(String tree) {
        // commit writes synchronously, so the folder is stored before the test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("destination_folder", tree).commit();
    }

    /** Runs the main looper until the condition holds (server calls run on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs 1000 rounds with a 10 ms sleep each, about 10 s plus the time spent
        // idling.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // The test fails when the condition never held in any round.
        fail("condition not reached in 10 s");
    }
}
