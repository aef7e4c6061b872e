/*
 * Tests how RemoteApiClient turns server outcomes into ApiSuccess, or into ApiFailure with a typed
 * error. Each test starts its own server on a free port over a temporary folder and points the
 * xcconnect.base_url property at it. It then takes the client and preferences from Koin. The
 * server is stopped and the property cleared afterwards.
 */
package com.valrirel

import com.valrirel.api.ApiService
import com.valrirel.api.FileType
import com.valrirel.api.LoginRequest
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.CloudFilesServer
import unnamed.ApiFailure
import unnamed.ApiSuccess
import unnamed.ConflictError
import unnamed.NetworkError
import unnamed.PreferencesHolder
import unnamed.RemoteApiClient
import unnamed.UnauthorizedError

/** The app's own client, from its Koin wiring, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RemoteApiClientTest {
    private lateinit var server: CloudFilesServer
    private lateinit var client: RemoteApiClient
    private lateinit var prefs: PreferencesHolder

    @Before
    fun setUp() {
        TestDevice.online()
        // Port 0 lets the server pick a free port, which baseUrl() then reports.
        server = CloudFilesServer.start(0, Files.createTempDirectory("cloud"))
        System.setProperty("xcconnect.base_url", server.baseUrl())
        client = GlobalContext.get().get(RemoteApiClient::class)
        prefs = GlobalContext.get().get(PreferencesHolder::class)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("xcconnect.base_url")
    }

    /**
     * Signs in with the raw ApiService call, bypassing the client, and saves token, expiry and
     * e-mail so that the client's later calls use that token.
     */
    private fun signIn(email: String, password: String) {
        val api = GlobalContext.get().get<ApiService>(ApiService::class)
        val login = api.login(LoginRequest(email, password)).execute().body()!!
        prefs.saveLogin(login.token, login.expiresAt, login.user.email)
    }

    @Test
    fun rejectedTokenIsUnauthorized() = runBlocking {
        // A token the server never issued comes back as an UnauthorizedError failure, not as an
        // exception.
        prefs.saveLogin("not-a-token", null, "pilot@example.com")
        val result = client.fetchAll()
        assertTrue((result as ApiFailure).error is UnauthorizedError)
    }

    @Test
    fun replacingAProtectedFileWithoutPrivilegeIsAConflict() = runBlocking {
        signIn("admin@example.com", "admin123")
        val file = File.createTempFile("task", ".tsk").apply { writeText("<Task/>") }
        val uploaded = client.upload(file, FileType.TASK, false, "league.tsk") as ApiSuccess
        assertEquals("league.tsk", uploaded.value.name)
        assertTrue(client.setProtected(uploaded.value.id, true) is ApiSuccess)

        // Once the file is protected, a second upload under the same name returns ConflictError.
        val again = client.upload(file, FileType.TASK, false, "league.tsk")
        assertTrue((again as ApiFailure).error is ConflictError)
    }

    @Test
    fun unreachableServerIsANetworkError() = runBlocking {
        signIn("pilot@example.com", "glide123")
        // The saved token stays valid but nothing listens any more, which the client reports as
        // NetworkError.
        server.stop()
        val result = client.fetchAll()
        assertTrue((result as ApiFailure).error is NetworkError)
    }
}
