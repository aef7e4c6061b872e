package com.valrirel.main

import android.content.DialogInterface
import com.valrirel.MainActivity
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
import unnamed.ApiFailure
import unnamed.FileCategory
import unnamed.FileSource
import unnamed.HttpError
import android.widget.EditText

/** Issue 8, jobs 1, 2 and 5: upload and download of two files, one diverged; protected files. */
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

        main.tapRowButton("new.tsk")
        MainRig.await { rig.cloudText("new.tsk") == Samples.task() }
        MainRig.await { ShadowToast.getTextOfLatestToast() == "Uploaded new.tsk" }

        main.uploadLocalFile(main.row("race.tsk"))
        assertTrue(dialog().isShowing)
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
        rig.local("alps.cup", "name,code\n")
        rig.cloud("pilot.prf", Samples.profile("Anna", "WPFile=\"%LOCAL_PATH%\\\\club.cup\""))
        rig.cloud("seed.prf", Samples.profile("Seed"))
        rig.local("seed.prf", Samples.profile("Seed"))
        val main = rig.launch().get()

        main.show(FileCategory.POINTS)
        main.handleFileSync(main.row("alps.cup"))
        assertEquals("name,code\n", rig.localText("alps.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainRig.await { rig.localText("alps.cup") == Samples.cup }

        main.show(FileCategory.PROFILES)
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
        rig.api().patchProtected(rig.token, file.id, PatchProtectedRequest(true)).execute()
        rig.local("secret.cup", "name,code\n")
        rig.cloud("admin.prf", Samples.profile("Root"))
        val main = rig.launch().get()
        main.show(FileCategory.POINTS)
        assertTrue(main.row("secret.cup").isProtected)

        main.uploadLocalFile(main.row("secret.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainActivityPassword.enter("wrong")
        MainRig.await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.toast_password_invalid) }
        assertEquals(Samples.cup, rig.cloudText("secret.cup"))

        main.uploadLocalFile(main.row("secret.cup"))
        press(DialogInterface.BUTTON_POSITIVE)
        MainActivityPassword.enter("admin123")
        MainRig.await { rig.cloudText("secret.cup") == "name,code\n" }
    }

    @Test
    fun anUploadRefusedWith403ShowsThatAnAdminIsNeeded() {
        rig.signIn("pilot@example.com", "glide123")
        rig.local("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()
        val file = main.row("pilot.prf")
        unnamed.UploadCallback(main, file, "pilot.prf", false).invoke(ApiFailure(HttpError("admin rights required", 403)))
        assertEquals(main.getString(R.string.toast_upload_admin_required), ShadowToast.getTextOfLatestToast())
    }
}

/** The account password dialog of MainActivity.promptAccountPassword. */
object MainActivityPassword {
    fun enter(password: String) {
        val shown = dialog()
        MainRig.views(shown.window!!.decorView, EditText::class.java).single().setText(password)
        press(DialogInterface.BUTTON_POSITIVE)
    }
}
