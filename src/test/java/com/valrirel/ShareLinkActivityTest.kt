/*
 * Drives ShareLinkActivity with ACTION_VIEW intents under Robolectric, against one
 * CloudFilesServer that the whole class shares; it is started in startServer and stopped in
 * stopServer. Most tests make a real share through sharedLink, which signs in, uploads, creates
 * the share and clears the session, so the activity always runs signed out. Each test waits with
 * SharingTestSupport.waitFor until the activity sets pendingShare or drops loadingDialog. It then
 * reads the newest AlertDialog for its title, message or list items, and checks saved downloads,
 * the expired, invalid and network messages, the hand-off of other links, guest-token fetches and
 * the hand-over of a pending share to sign-in.
 */
package com.valrirel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.valrirel.SharingTestSupport.koin
import com.valrirel.api.ApiService
import com.valrirel.api.IssueGuestTokenRequest
import com.valrirel.stubs.LocalDownloadsProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.CloudFilesServer
import unnamed.ApiSuccess
import unnamed.PreferencesHolder
import unnamed.RemoteApiClient
import unnamed.createShare

/** Share links: ShareLinkActivity opened with a VIEW link against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShareLinkActivityTest {
    companion object {
        private lateinit var server: CloudFilesServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = SharingTestSupport.startServer()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    /**
     * The exact text behind every upload here. The save and cache checks compare bytes against it,
     * so the same value must be used for the upload and for the assertion.
     */
    private val content = "HFDTE020325\nB1000004700000N00800000EA0100001000\n"

    /** A share link of a new file, made through the app's client by the signed-in pilot, who then signs out. */
    private fun sharedLink(name: String): String {
        SharingTestSupport.signIn()
        val file = SharingTestSupport.upload(name, content)
        // The cast to ApiSuccess ends the test with a ClassCastException when the client returns
        // any other result.
        val link = runBlocking { koin<RemoteApiClient>().createShare(file.id, 1) } as ApiSuccess
        // The share already exists on the server, so the link stays usable after sign-out, while
        // the activity under test sees no session.
        koin<PreferencesHolder>().clearSession()
        return link.value.url
    }

    /**
     * setup() runs create, start and resume, so the activity handles the link from its launch
     * intent as it would on a device.
     */
    private fun open(link: String): ShareLinkActivity =
        Robolectric.buildActivity(ShareLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /**
     * The cast fails the test when the newest dialog is not an AppCompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * alertTitle is the AppCompat dialog's title view; !! fails the test when the dialog has no
     * title.
     */
    private fun title(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun aShareLinkOpenedSignedOutShowsTheFileAndSavesItToDownloads() {
        // The fresh temporary folder registered as Downloads lets the saved file be read back
        // directly by name.
        val downloads = Files.createTempDirectory("downloads").toFile()
        LocalDownloadsProvider.register(downloads)
        val activity = open(sharedLink("shared-flight.igc"))
        SharingTestSupport.waitFor { activity.pendingShare != null }

        val sheet = latestDialog()
        assertEquals("shared-flight.igc", title(sheet))
        // Item 1 of the sheet's list is the save action; item 0 is the cloud action used in the
        // last test.
        sheet.listView.performItemClick(null, 1, 1)
        SharingTestSupport.waitFor { activity.isFinishing }

        assertArrayEquals(content.toByteArray(), File(downloads, "shared-flight.igc").readBytes())
        assertEquals(activity.getString(R.string.share_saved_to_downloads, "shared-flight.igc"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExpiredLinkShowsTheExpiredMessage() {
        val link = sharedLink("expiring.igc")
        // Each share's expires_ms in the server's state.json is set to 1, so every share reads as
        // already expired when the link is opened afterwards.
        val state = SharingTestSupport.dataDir.resolve("state.json")
        val json = JsonParser.parseString(state.readText()).asJsonObject
        json.getAsJsonArray("shares").forEach { it.asJsonObject.addProperty("expires_ms", 1L) }
        state.writeText(json.toString())

        val activity = open(link)
        SharingTestSupport.waitFor { activity.loadingDialog == null }

        val error = latestDialog()
        assertEquals(activity.getString(R.string.share_link_error_title), title(error))
        assertEquals(activity.getString(R.string.share_link_expired), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun anUnknownShareShowsTheInvalidMessage() {
        // The path has the share form but names no share on the server.
        val activity = open(server.baseUrl() + "s/no-such-share")
        SharingTestSupport.waitFor { activity.loadingDialog == null }

        val error = latestDialog()
        assertEquals(activity.getString(R.string.share_link_invalid), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun anUnreachableServerShowsTheNetworkMessage() {
        // With the server down, the request fails at connection; finally starts a server again,
        // with a new data folder and base URL, so the tests after this one still have one.
        server.stop()
        try {
            val activity = open(server.baseUrl() + "s/any-share")
            SharingTestSupport.waitFor { activity.loadingDialog == null }
            val error = latestDialog()
            assertEquals(activity.getString(R.string.share_link_network), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        } finally {
            startServer()
        }
    }

    @Test
    fun anotherLinkIsHandedOnAndTheScreenCloses() {
        // The URL is on the server but is not a share path, so the activity starts a plain VIEW
        // intent for it and finishes without a dialog.
        val activity = open(server.baseUrl() + "help")

        val viewed = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewed.action)
        assertEquals(server.baseUrl() + "help", viewed.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFileLinkWithAGuestTokenIsFetched() {
        SharingTestSupport.signIn()
        val file = SharingTestSupport.upload("guest-read.igc", content)
        val token = koin<PreferencesHolder>().getAuthToken()!!
        // The guest token is issued with only the files:read scope, using the pilot's token before
        // sign-out; the link then carries it as the guest_token query parameter.
        val guest = koin<ApiService>().issueGuestToken(token, IssueGuestTokenRequest(listOf("files:read"))).execute().body()!!
        koin<PreferencesHolder>().clearSession()

        val activity = open(server.baseUrl() + "api/files/" + file.id + "?guest_token=" + guest.token)
        SharingTestSupport.waitFor { activity.pendingShare != null }

        assertEquals("guest-read.igc", title(latestDialog()))
        // pendingShare.file is the downloaded copy, so matching bytes show the guest read went
        // through.
        assertArrayEquals(content.toByteArray(), activity.pendingShare.file.readBytes())
    }

    @Test
    fun addingToTheCloudSignedOutKeepsTheFileForMainAndAsksForSignIn() {
        val activity = open(sharedLink("to-my-cloud.igc"))
        SharingTestSupport.waitFor { activity.pendingShare != null }
        val cached = activity.pendingShare.file

        // Signed out, item 0 stores the cached file's path and name in the "prefs" preferences
        // under the pending_share keys and starts LoginActivity; the cached file is kept with its
        // text unchanged.
        latestDialog().listView.performItemClick(null, 0, 0)

        val prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        assertEquals(cached.absolutePath, prefs.getString("pending_share_file_path", null))
        assertEquals("to-my-cloud.igc", prefs.getString("pending_share_display_name", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(content, cached.readText())
    }
}
