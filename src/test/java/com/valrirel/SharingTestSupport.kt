/*
 * Holds steps shared by the sharing tests. startServer makes a temporary data folder, starts
 * CloudFilesServer on a free port and points the app's base URL system property at it. signIn and
 * upload use the app's own ApiService and RemoteApiClient from the global Koin context, so they
 * only work once the Application has started Koin. waitFor drives the main looper so that results
 * posted by background work get delivered.
 */
package com.valrirel

import android.os.Looper
import com.valrirel.api.ApiService
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import com.valrirel.api.LoginRequest
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import stubserver.CloudFilesServer
import unnamed.ApiSuccess
import unnamed.PreferencesHolder
import unnamed.RemoteApiClient

/** Shared steps of the sharing and e-mail tests: the stand-in server, sign-in and uploads through the app's own client. */
object SharingTestSupport {
    /**
     * Each startServer call sets this again, so after a restart it names the newest server's
     * folder; tests edit state.json inside it.
     */
    lateinit var dataDir: File

    /** Starts the stand-in server and points the app at it; call before the Application starts (@BeforeClass). */
    fun startServer(): CloudFilesServer {
        dataDir = Files.createTempDirectory("cloud-files").toFile()
        // Port 0 lets the system choose a free port, and baseUrl() reports the one chosen.
        val server = CloudFilesServer.start(0, dataDir.toPath())
        System.setProperty("xcconnect.base_url", server.baseUrl())
        return server
    }

    /**
     * The lookup throws when Koin has not started or has no binding for T.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get(T::class)

    /** Signs in as the pilot through the app's ApiService and keeps the session as the login screen does. */
    fun signIn(email: String = "pilot@example.com", password: String = "glide123") {
        // body()!! fails the test with a NullPointerException when the login call returns no body,
        // for example when it is refused.
        val login = koin<ApiService>().login(LoginRequest(email, password)).execute().body()!!
        koin<PreferencesHolder>().saveLogin(login.token, login.expiresAt, email)
    }

    /** Uploads a small file under [name] with the app's client; the server's file. */
    fun upload(name: String, text: String = "HFDTE010125\nB1200004700000N00800000EA0100001000\n"): FileResponse {
        // The display name is the temp file's suffix, so the local file ends with it; the server
        // gets the name separately as the last argument.
        val file = File.createTempFile("upload", name)
        file.writeText(text)
        val result = runBlocking { koin<RemoteApiClient>().upload(file, FileType.IGC, false, name) }
        return (result as ApiSuccess).value
    }

    /** Runs the main looper until [done] holds (background work reports back on it), at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        // The 10-second deadline is wall-clock time, because the work being waited for runs on
        // real background threads.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time between looper runs; the last idle after
            // done() holds runs anything posted together with the final result.
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
