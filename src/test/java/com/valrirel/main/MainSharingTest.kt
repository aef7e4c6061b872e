/*
 * Drives the main screen's sharing actions against the rig's server. Most tests sign in and seed a
 * cloud file so that launch's wait for a non-empty list ends; then they tap a row or a menu item
 * and pick sheet entries by their label. Results are checked from outside the screen. QR codes are
 * decoded from the dialog's bitmap with ZXing and the token is resolved through the API, and
 * outgoing intents are read from the Robolectric shadow of the activity. The last test crosses
 * from a share screen while signed out to the main screen after sign-in.
 */
package com.valrirel.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.valrirel.LoginActivity
import com.valrirel.MainActivity
import com.valrirel.R
import com.valrirel.ShareLinkActivity
import com.valrirel.SharingTestSupport
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ActionItem
import unnamed.ActivityActionRunner
import unnamed.ApiSuccess
import unnamed.FileCategory
import unnamed.LinkDialogs
import unnamed.LinkParser
import unnamed.PreferencesHolder
import unnamed.RemoteApiClient
import unnamed.ShareTokenResult
import unnamed.createShare

/** Sharing from the main screen: share links (QR or text), the file itself, the upload QR code, pasted links. */
@RunWith(RobolectricTestRunner::class)
class MainSharingTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
    }

    @After
    fun tearDown() = rig.stop()

    /** Taps [name]'s row: its actions sheet. */
    private fun MainActivity.tapRow(name: String) {
        // row waits until the item is in the adapter's list before a view holder is sought.
        row(name)
        MainRig.await {
            // Each poll measures and lays the list out in a 1080 by 1920 box so that rows get
            // bound view holders; a row laid out outside that box gets none and the wait times
            // out.
            binding.fileList.measure(0, 0)
            binding.fileList.layout(0, 0, 1080, 1920)
            binding.fileList.findViewHolderForAdapterPosition(fileListAdapter.currentList.indexOfFirst { it.name == name }) != null
        }
        // Clicks the whole row, unlike tapRowButton in Steps.kt, which clicks the row's action
        // button.
        binding.fileList.findViewHolderForAdapterPosition(fileListAdapter.currentList.indexOfFirst { it.name == name })!!.itemView.performClick()
    }

    /** Picks the action labelled [label] in the sheet shown last. */
    private fun choose(label: String) {
        val sheet = dialog()
        // Matches the exact label, so callers pass resource strings; first throws when no item
        // matches, failing the test.
        val index = (0 until sheet.listView.adapter.count).first { (sheet.listView.adapter.getItem(it) as ActionItem).label == label }
        // The view argument is null; the position and the id are both the matching index.
        sheet.listView.performItemClick(null, index, index.toLong())
    }

    /** The text of the QR code the dialog shown last draws. */
    private fun qrText(): String {
        // The first ImageView holding a BitmapDrawable is taken as the QR image.
        val image = views(dialog().window!!.decorView).filterIsInstance<ImageView>().first { it.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The pixels are copied row by row as ARGB ints, with the bitmap width as the stride,
        // which is the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // decode throws when no code is found, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /**
     * Unlike MainRig.views, this keeps every view unfiltered, parents before children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun startedText(main: MainActivity): Intent {
        // The chooser is started after background work, so the test waits with peek, which leaves
        // the intent queued.
        MainRig.await { shadowOf(main).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue it reads.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun aShareLinkWithTheChosenLifetimeIsShownAsAQrCode() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("club.cup", Samples.cup)
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)

        main.tapRow("club.cup")
        // Three sheets follow one another: the action, the lifetime, then the way to deliver the
        // link.
        choose(main.getString(R.string.action_share_link))
        choose(main.getString(R.string.share_expiry_week))
        choose(main.getString(R.string.share_link_qr))

        val link = qrText()
        // The cast fails the test if the decoded link is not a share-token link.
        val slug = (LinkParser.parseLink(link) as ShareTokenResult).token
        val shared = rig.api().resolveShare(slug).execute().body()!!
        assertEquals("club.cup", shared.fileName)
        // HOURS.between truncates. A week is 168 hours, but an expiry set 168 hours ahead and read
        // a few seconds later gives 167, hence the range 167 to 168.
        val hours = ChronoUnit.HOURS.between(Instant.now(), Instant.parse(shared.expiresAt))
        assertTrue(hours in 7 * 24 - 1..7 * 24)
    }

    @Test
    fun aShareLinkCanBeSentAsText() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("club.cup", Samples.cup)
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)

        main.tapRow("club.cup")
        choose(main.getString(R.string.action_share_link))
        choose(main.getString(R.string.share_expiry_day))
        choose(main.getString(R.string.share_send_link))

        val send = startedText(main)
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is the file name, a colon, then a link under the server's s/ path.
        assertTrue(text.startsWith("club.cup: " + rig.server.baseUrl() + "s/"))
    }

    @Test
    fun theFileItselfIsSharedThroughTheFileProvider() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("club.cup", Samples.cup)
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)

        main.tapRow("club.cup")
        choose(main.getString(R.string.action_share_file))

        val send = startedText(main)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(main.packageName + ".fileprovider", stream.authority)
        // Reading the stream through the content resolver must give the cloud file's exact text.
        assertEquals(Samples.cup, main.contentResolver.openInputStream(stream)!!.reader().readText())
    }

    @Test
    fun theUploadQrCodeCarriesAGuestUploadLink() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()

        // The upload menu item opens a sheet from which the QR option is picked.
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload_new))
        choose(main.getString(R.string.option_upload_qr_code))

        val link = qrText()
        assertTrue(link.startsWith(rig.server.baseUrl() + "upload?guest_token="))
        // Besides the prefix, the app's own parser must accept the link.
        assertNotNull(LinkDialogs.parseUploadLink(link))
    }

    @Test
    fun offlineTheUploadQrCodeIsNotMade() {
        rig.offline().signIn("pilot@example.com", "glide123")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()

        // The runner is invoked directly rather than through the menu, because offline the upload
        // item is hidden, as MainSyncTest checks.
        ActivityActionRunner(main, 3.toByte()).invoke()

        assertEquals(main.getString(R.string.toast_qr_upload_offline), ShadowToast.getTextOfLatestToast())
        // The check passes when no dialog exists or when the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun aPastedShareLinkOpensTheShareScreen() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()
        val link = rig.server.baseUrl() + "s/some-share"
        // The clipboard is filled before the paste option is chosen, so the paste dialog can read
        // it.
        main.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("link", link))

        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload_new))
        choose(main.getString(R.string.option_paste_link))
        val paste = ShadowDialog.getLatestDialog()
        // The button is found by its shown text among all TextViews, since a Button is a TextView.
        views(paste.window!!.decorView).filterIsInstance<TextView>()
            .first { it.text.toString() == main.getString(R.string.action_open_link) }.performClick()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(ShareLinkActivity::class.java.name, started.component!!.className)
        assertEquals(link, started.dataString)
    }

    @Test
    fun aSharedFileAddedToTheCloudSignedOutShowsInMainAfterSignIn() {
        rig.signIn("admin@example.com", "admin123")
        val shared = SharingTestSupport.upload("gift.prf", Samples.profile("Bea"))
        // The share is made as admin through the app's client; the cast fails the test if the call
        // did not succeed.
        val link = (runBlocking { rig.koin(RemoteApiClient::class.java).createShare(shared.id, 1) } as ApiSuccess).value.url
        // Clearing the session leaves the app signed out, while rig.token still holds the admin
        // token.
        rig.koin(PreferencesHolder::class.java).clearSession()

        val share = Robolectric.buildActivity(ShareLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // pendingShare is set once the share screen has resolved the link.
        MainRig.await { share.pendingShare != null }
        choose(share.getString(R.string.share_action_add_to_cloud))
        // Signed out, adding the shared file to the cloud must start the login screen first.
        assertEquals(LoginActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)

        // Signing in as the pilot replaces rig.token, so the check below lists the pilot's cloud.
        rig.signIn("pilot@example.com", "glide123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A remoteId on the row shows that the file now exists in the cloud, not only in the list.
        MainRig.await { main.fileListAdapter.currentList.any { it.name == "gift.prf" && it.remoteId != null } }
        assertTrue(rig.api().listFiles(rig.token).execute().body()!!.files.any { it.name == "gift.prf" })
    }
}
