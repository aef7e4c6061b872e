/*
 * Tests moving files between the folder and the cloud through row actions and MainActivity's
 * transfer methods. Plain uploads and downloads run without asking. Overwriting a copy whose
 * content differs waits for a confirm dialog, and replacing a protected cloud file also needs the
 * account password and an admin account. Profiles whose WPFile lines name other files lead to a
 * second dialog offering those files. The top-level MainActivityPassword fills the password dialog
 * that these tests meet.
 */
package com.valrirel.main

import android.content.DialogInterface
import com.valrirel.R
import com.valrirel.api.PatchProtectedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.FileCategory
import unnamed.FileSource
import android.widget.EditText
import android.app.Activity
import android.content.Intent
import com.valrirel.api.LoginRequest
import com.valrirel.stubs.LocalDocumentsProvider
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Upload and download of two files, one diverged; protected files; profile links after an upload. */
@RunWith(RobolectricTestRunner::class)
class MainTransferTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun folderFilesAreUploadedAndADivergedOneOnlyAfterAsking() {
        rig.signIn("pilot@example.com", "glide123")
        rig.local("tasks/new.tsk", Samples.task())
        rig.local("tasks/race.tsk", Samples.task())
        rig.cloud("race.tsk", Samples.task("Start"))
        val main = rig.launch().get()
        main.show(FileCategory.TASKS)

        // new.tsk has no cloud copy, so its row button uploads it without a question.
        main.tapRowButton("new.tsk")
        MainRig.await { rig.cloudText("new.tsk") == Samples.task() }
        MainRig.await { ShadowToast.getTextOfLatestToast() == "Uploaded new.tsk" }

        // The two race.tsk copies differ in the second point's type, so this upload asks first.
        main.uploadLocalFile(main.row("race.tsk"))
        assertTrue(dialog().isShowing)
        // While the question is open, the cloud still holds its own version.
        assertEquals(Samples.task("Start"), rig.cloudText("race.tsk"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainRig.await { rig.cloudText("race.tsk") == Samples.task() }
        MainRig.await { main.row("race.tsk").syncState == FileSource.IN_SYNC }
    }

    @Test
    fun cloudFilesAreDownloadedAndAProfileBringsItsLinks() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("club.cup", Samples.cup)
        rig.cloud("alps.cup", Samples.cup)
        // The folder copy is the cloud text plus one more waypoint line.
        rig.local("alps.cup", Samples.cup + "\"Gamma\",\"G\",CH,4740.000N,00840.000E,520.0m,1\n")
        // In Kotlin source the four backslashes become two in the profile text, ahead of the
        // linked name club.cup.
        rig.cloud("pilot.prf", Samples.profile("Anna", "WPFile=\"%LOCAL_PATH%\\\\club.cup\""))
        rig.cloud("seed.prf", Samples.profile("Seed"))
        rig.local("seed.prf", Samples.profile("Seed"))
        val main = rig.launch().get()

        main.show(FileCategory.POINTS)
        // Syncing the diverged file downloads only after confirming, so the extra line is still
        // there while the dialog is open.
        main.handleFileSync(main.row("alps.cup"))
        assertTrue(rig.localText("alps.cup")!!.contains("Gamma"))
        press(DialogInterface.BUTTON_POSITIVE)
        // Exactly the cloud's bytes: the longer folder file keeps no tail.
        MainRig.await { main.row("alps.cup").syncState == FileSource.IN_SYNC }
        assertEquals(Samples.cup, rig.localText("alps.cup"))

        main.show(FileCategory.PROFILES)
        // pilot.prf exists only in the cloud, so its button downloads it; the dialog that follows
        // offers the linked club.cup.
        main.tapRowButton("pilot.prf")
        MainRig.await { rig.localText("pilot.prf") != null }
        assertTrue(dialog().isShowing)
        press(DialogInterface.BUTTON_POSITIVE)
        MainRig.await { rig.localText("club.cup") == Samples.cup }
    }

    @Test
    fun replacingAProtectedFileAsksForThePassword() {
        rig.signIn("admin@example.com", "admin123")
        val file = rig.cloud("secret.cup", Samples.cup)
        // Marking the file protected through the API is done with the admin's token.
        rig.api().patchProtected(rig.token, file.id, PatchProtectedRequest(true)).execute()
        rig.local("secret.cup", "name,code\n")
        rig.cloud("admin.prf", Samples.profile("Root"))
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)
        // The row shows the protection after the first sync.
        assertTrue(main.row("secret.cup").isProtected)

        main.uploadLocalFile(main.row("secret.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        // A wrong password ends in a toast and leaves the cloud copy unchanged.
        MainActivityPassword.enter("wrong")
        MainRig.await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.toast_password_invalid) }
        assertEquals(Samples.cup, rig.cloudText("secret.cup"))

        // The same steps again with the admin's own account password replace the file.
        main.uploadLocalFile(main.row("secret.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainActivityPassword.enter("admin123")
        MainRig.await { rig.cloudText("secret.cup") == "name,code\n" }
    }

    @Test
    fun aPilotReplacingAProtectedFileGivesThePasswordThenLearnsThatAnAdminIsNeeded() {
        rig.signIn("pilot@example.com", "glide123")
        val file = rig.cloud("secret.cup", Samples.cup)
        // The admin token is obtained separately, so rig.token and the app's session stay the
        // pilot's.
        val admin = rig.api().login(LoginRequest("admin@example.com", "admin123")).execute().body()!!.token
        rig.api().patchProtected(admin, file.id, PatchProtectedRequest(true)).execute()
        rig.local("secret.cup", "name,code\n")
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)

        main.uploadLocalFile(main.row("secret.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        // The pilot's correct password is accepted as input, but the replacement is still refused
        // with the admin-required toast.
        MainActivityPassword.enter("glide123")
        MainRig.await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.toast_upload_admin_required) }
        assertEquals(Samples.cup, rig.cloudText("secret.cup"))
    }

    @Test
    fun uploadedProfilesOfferTheirLinkedFiles() {
        rig.signIn("pilot@example.com", "glide123")
        // pilot.prf links club.cup, while the local alps.cup is not linked by it.
        rig.local("pilot.prf", Samples.profile("Anna", "WPFile=\"%LOCAL_PATH%\\\\club.cup\""))
        rig.local("club.cup", Samples.cup)
        rig.local("alps.cup", Samples.cup)
        rig.cloud("race.tsk", Samples.task())
        // Download sits beside XCSoarData under the provider's root, so its documents resolve
        // through the same provider.
        File(rig.folder.parentFile, "Download").mkdirs()
        // team.prf links alps.cup by its bare name.
        File(rig.folder.parentFile, "Download/team.prf").writeText(Samples.profile("Team", "WPFile=\"alps.cup\""))
        val main = rig.launch().get()
        main.show(FileCategory.PROFILES)

        main.tapRowButton("pilot.prf")
        val question = MainRig.texts(dialog().window!!.decorView)
        // The question lists the linked club.cup as a bullet and leaves out the unlinked alps.cup;
        // on failure the whole text is shown.
        assertTrue(question, question.contains("• club.cup") && !question.contains("alps.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainRig.await { rig.cloudText("club.cup") == Samples.cup }

        main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload_new))
        // The first entry of the upload sheet starts a document picker for a result.
        dialog().listView.performItemClick(null, 0, 0)
        val picker = shadowOf(main).nextStartedActivityForResult
        val document = LocalDocumentsProvider.documentUri(LocalDocumentsProvider.AUTHORITY, "Download/team.prf")
        // The picker's answer is delivered as a result carrying the document URI.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        // Waits both for team.prf in the cloud and for the dialog about its linked file.
        MainRig.await { ShadowDialog.getLatestDialog()?.isShowing == true && rig.cloudText("team.prf") != null }
        press(DialogInterface.BUTTON_POSITIVE)
        // Confirming uploads alps.cup, the file team.prf names.
        MainRig.await { rig.cloudText("alps.cup") == Samples.cup }
    }
}

/** The account password dialog of MainActivity.promptAccountPassword. */
object MainActivityPassword {
    fun enter(password: String) {
        val shown = dialog()
        // single() fails the test unless the dialog has exactly one EditText.
        MainRig.views(shown.window!!.decorView, EditText::class.java).single().setText(password)
        press(DialogInterface.BUTTON_POSITIVE)
    }
}
