/*
 * Checks how MainActivity hands off to other screens. handlePastedLink trims the pasted text and
 * starts ShareLinkActivity for a server share link or UploadLinkActivity for an upload link. It
 * starts nothing for text that is not a link. Invoking a FileListClickCallback on a row with the
 * byte 7 starts SendEmailActivity, with the file's name and cloud id as extras.
 */
package com.valrirel.main

import com.valrirel.SendEmailActivity
import com.valrirel.ShareLinkActivity
import com.valrirel.UploadLinkActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FileListClickCallback

/** The main screen's entries into other screens: a pasted link, and a file row's e-mail action. */
@RunWith(RobolectricTestRunner::class)
class MainEntryTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
        rig.signIn("pilot@example.com", "glide123")
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun pastedLinksOpenTheirScreensAndARowIsSentByEmail() {
        val file = rig.cloud("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()

        // The surrounding spaces are stripped, and the started intent carries the bare link as its
        // data.
        main.handlePastedLink("  ${rig.server.baseUrl()}s/abc123 ")
        var started = shadowOf(main).nextStartedActivity
        assertEquals(ShareLinkActivity::class.java.name, started.component!!.className)
        assertEquals("${rig.server.baseUrl()}s/abc123", started.dataString)

        main.handlePastedLink("${rig.server.baseUrl()}upload?guest_token=g1")
        assertEquals(UploadLinkActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Plain text is ignored, so no intent at all is recorded.
        main.handlePastedLink("not a link")
        assertEquals(null, shadowOf(main).nextStartedActivity)

        FileListClickCallback(main, main.row("pilot.prf"), 7.toByte()).invoke()
        started = shadowOf(main).nextStartedActivity
        assertEquals(SendEmailActivity::class.java.name, started.component!!.className)
        assertEquals("pilot.prf", started.getStringExtra("file_name"))
        // file_id is the id the rig returned when it created the cloud file, not the file name.
        assertEquals(file.id, started.getStringExtra("file_id"))
    }
}
