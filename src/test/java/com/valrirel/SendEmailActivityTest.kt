/*
 * Tests SendEmailActivity against the sharing file server, which is started once for the class and
 * so shared by its tests. Before each test it signs in and uploads a flight. open() starts the
 * activity for that file through the file_name and file_id extras. Saved recipients come from
 * earlier RemoteApiClient.sendFileEmail calls, and sent mail is checked as JSON files the server
 * writes to an outbox folder.
 */
package com.valrirel

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import com.google.gson.JsonParser
import com.valrirel.SharingTestSupport.koin
import com.valrirel.api.EmailRecipient
import com.valrirel.api.FileResponse
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.CloudFilesServer
import unnamed.RemoteApiClient
import unnamed.sendFileEmail

/** Sending a cloud file by e-mail from SendEmailActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SendEmailActivityTest {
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

    private lateinit var file: FileResponse

    @Before
    fun signInAndUpload() {
        SharingTestSupport.signIn()
        // The nanoTime suffix gives every test its own file name on the shared server.
        file = SharingTestSupport.upload("flight-${System.nanoTime()}.igc")
    }

    private fun open(): SendEmailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SendEmailActivity::class.java)
            .putExtra("file_name", file.name)
            .putExtra("file_id", file.id)
        return Robolectric.buildActivity(SendEmailActivity::class.java, intent).setup().get()
    }

    /** The recipient list's rows, laid out: the address each shows. */
    private fun rows(activity: SendEmailActivity): List<RadioButton> {
        val list = activity.binding.recipientList
        list.measure(0, 0)
        // The list makes row views only during layout, so this pass is what lets childCount cover
        // all rows.
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<RadioButton>(R.id.recipient_email)!! }
    }

    /**
     * Reads addresses from the activity's data rather than its views, so waiting on them needs no
     * layout pass.
     */
    private fun emails(activity: SendEmailActivity) = activity.recipients.map { (it as EmailRecipient).email }

    @Test
    fun recipientsSavedByEarlierSendsAreListed() {
        runBlocking {
            koin<RemoteApiClient>().sendFileEmail(file.id, "first@example.com", true)
            koin<RemoteApiClient>().sendFileEmail(file.id, "second@example.com", true)
        }
        val activity = open()
        // Recipients load asynchronously after the screen opens; waiting for two keeps the rows
        // from being read too early.
        SharingTestSupport.waitFor { activity.recipients.size >= 2 }

        val shown = rows(activity).map { it.text.toString() }
        // The first row is the new-recipient entry; the saved addresses follow in no checked
        // order, since containsAll ignores order.
        assertEquals(activity.getString(R.string.send_email_new_recipient), shown[0])
        assertTrue(shown.containsAll(listOf("first@example.com", "second@example.com")))
    }

    @Test
    fun aValidAddressWithConsentReachesTheOutboxAndAnInvalidOneCannotBeSent() {
        val activity = open()
        activity.binding.checkEmailConsent.isChecked = true
        activity.binding.inputNewEmail.setText("not-an-address")
        // With consent given, an address that fails validation keeps Send disabled, and a valid
        // one enables it.
        assertFalse(activity.binding.btnSend.isEnabled)

        activity.binding.inputNewEmail.setText("friend@example.com")
        assertTrue(activity.binding.btnSend.isEnabled)
        activity.binding.btnSend.performClick()
        SharingTestSupport.waitFor { activity.isFinishing }

        val mails = SharingTestSupport.dataDir.resolve("outbox").listFiles()!!.map { JsonParser.parseString(it.readText()).asJsonObject }
        // Other tests in the class send mail to the same outbox, so the file is picked by its
        // recipient rather than taken as the only one.
        val mail = mails.single { it["to"].asString == "friend@example.com" }
        assertEquals(file.id, mail["file_id"].asString)
        assertTrue(mail["consent"].asBoolean)
    }

    @Test
    fun withoutConsentNothingCanBeSent() {
        val activity = open()
        activity.binding.inputNewEmail.setText("friend@example.com")
        // A valid address alone is not enough; Send stays disabled until consent is checked.
        assertFalse(activity.binding.btnSend.isEnabled)
    }

    @Test
    fun aDeletedRecipientIsGoneFromTheList() {
        runBlocking { koin<RemoteApiClient>().sendFileEmail(file.id, "old@example.com", true) }
        val activity = open()
        SharingTestSupport.waitFor { emails(activity).contains("old@example.com") }

        // The radio button sits directly in the row view, whose delete button removes that
        // recipient.
        val row = rows(activity).first { it.text.toString() == "old@example.com" }.parent as View
        row.findViewById<Button>(R.id.recipient_delete)!!.performClick()
        // Waits for the data to drop the address before checking that no row still shows it.
        SharingTestSupport.waitFor { !emails(activity).contains("old@example.com") }

        assertTrue(rows(activity).none { it.text.toString() == "old@example.com" })
    }
}
