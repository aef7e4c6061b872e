/*
 * Runs UploadLinkActivity from link to finished upload against a test server that is started once
 * for the whole class. Each test logs in as the admin through the Koin-provided ApiService and
 * issues a guest token that may only upload. It builds a link from that token and opens the
 * activity with the link as a VIEW intent. The activity then shows a choice sheet. Entry 0 leads
 * to the system document picker, and entry 1 leads to the in-app cloud picker, or to LoginActivity
 * when no one is signed in. Success is judged by listing the admin's files once the activity
 * finishes.
 */
package com.valrirel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valrirel.SharingTestSupport.koin
import com.valrirel.api.ApiService
import com.valrirel.api.IssueGuestTokenRequest
import com.valrirel.api.LoginRequest
import com.valrirel.stubs.LocalDocumentsProvider
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.CloudFilesServer
import unnamed.PreferencesHolder

/** Upload links: UploadLinkActivity opened with a guest upload link against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class UploadLinkActivityTest {
    companion object {
        /**
         * Assigned in startServer before any test runs, and shared by every test in the class.
         */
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
     * A getter rather than a stored value, so ApiService is looked up in Koin on every use.
     */
    private val api get() = koin<ApiService>()

    /** The admin's token, for a guest upload link and to read the admin's files. */
    private fun adminToken() = api.login(LoginRequest("admin@example.com", "admin123")).execute().body()!!.token

    /** An upload link into the admin's cloud, as the main screen's QR code carries it. */
    private fun uploadLink(): String {
        // The token asks only for the files:upload scope. The link carries this guest token, never
        // the admin's own token.
        val guest = api.issueGuestToken(adminToken(), IssueGuestTokenRequest(listOf("files:upload"))).execute().body()!!
        // The path is appended directly to baseUrl(), so the link's path is whatever follows the
        // server base.
        return server.baseUrl() + "upload?guest_token=" + guest.token
    }

    private fun adminFiles() = api.listFiles(adminToken()).execute().body()!!.files.map { it.name }

    private fun open(link: String): UploadLinkActivity =
        Robolectric.buildActivity(UploadLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /**
     * Takes the most recently shown dialog and casts it to AlertDialog; the activity's choice
     * sheet has to be that dialog.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun aDeviceFileIsUploadedWithTheGuestToken() {
        val folder = Files.createTempDirectory("device").toFile()
        File(folder, "from-device.igc").writeText("HFDTE030325\n")
        LocalDocumentsProvider.register(folder)
        val activity = open(uploadLink())

        // Clicking position 0 (the device entry) makes the activity start ACTION_OPEN_DOCUMENT for
        // a result.
        sheet().listView.performItemClick(null, 0, 0)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // No real picker runs here. The result instead carries a LocalDocumentsProvider URI for
        // the file that was written into the registered folder above.
        val picked = Intent().setData(LocalDocumentsProvider.documentUri(LocalDocumentsProvider.AUTHORITY, "from-device.igc"))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        // The upload finishes asynchronously, so the test polls until the activity finishes and
        // only then reads the server's list.
        SharingTestSupport.waitFor { activity.isFinishing }

        assertTrue(adminFiles().contains("from-device.igc"))
    }

    @Test
    fun aCloudFilePickedInThePickerIsUploadedWithTheGuestToken() {
        // Signs in and puts a file in the cloud, so the cloud picker has a row to offer.
        SharingTestSupport.signIn()
        SharingTestSupport.upload("from-my-cloud.igc")
        val activity = open(uploadLink())

        // Position 1 is the cloud entry; when signed in, it starts CloudFilePickerActivity for a
        // result.
        sheet().listView.performItemClick(null, 1, 1)
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CloudFilePickerActivity::class.java, started.intent).setup().get()
        // Waits for the first load to settle, either with rows or with the empty state visible,
        // before switching tabs.
        SharingTestSupport.waitFor { picker.adapter.itemCount > 0 || picker.binding.emptyState.visibility == View.VISIBLE }
        // The uploaded .igc file shows up under the tab at index 2. The wait that follows covers
        // that tab's separate load.
        picker.binding.tabLayout.getTabAt(2)!!.select()
        SharingTestSupport.waitFor { picker.adapter.currentList.any { it.name == "from-my-cloud.igc" } }
        val list = picker.binding.fileList
        // The RecyclerView is measured and laid out by hand so that it creates child rows the test
        // can find and click.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.file_name)!!.text == "from-my-cloud.igc" }
        row.performClick()
        // Passes the picker's own result code and data back to the upload activity, in the same
        // way the system would on return.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        SharingTestSupport.waitFor { activity.isFinishing }

        assertTrue(adminFiles().contains("from-my-cloud.igc"))
    }

    @Test
    fun signedOutTheCloudActionAsksForSignIn() {
        // With the stored session cleared, the cloud entry finds no signed-in user and sends the
        // user to sign in instead.
        koin<PreferencesHolder>().clearSession()
        val activity = open(uploadLink())

        sheet().listView.performItemClick(null, 1, 1)

        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
