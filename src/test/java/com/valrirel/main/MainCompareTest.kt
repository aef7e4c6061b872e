/*
 * Tests the main screen's flows that overwrite a file in the cloud or on the device. Each test
 * signs a MainRig in, seeds local and cloud files, launches MainActivity and answers its dialogs
 * with press. Activities started for a result are built by hand, and their results are fed back
 * through receiveResult. The final state is checked by reading file text back from the rig.
 */
package com.valrirel.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.valrirel.DiffActivity
import com.valrirel.MainActivity
import com.valrirel.R
import com.valrirel.stubs.LocalDocumentsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.ApiSuccess
import unnamed.DiffLine
import unnamed.FileCategory
import java.io.File

/** Compare in DiffActivity, upload from the device, a batch of diverged files. */
@RunWith(RobolectricTestRunner::class)
class MainCompareTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
        rig.signIn("pilot@example.com", "glide123")
    }

    @After
    fun tearDown() = rig.stop()

    /** Opens the diff screen started for a result, waits for its lines and returns it with its intent. */
    private fun diffScreen(main: MainActivity): Pair<DiffActivity, Intent> {
        // The intent MainActivity started for a result is returned too, so that the result can be
        // delivered against that request.
        val started = shadowOf(main).nextStartedActivityForResult
        val diff = rig.track(Robolectric.buildActivity(DiffActivity::class.java, started.intent).setup()).get()
        // The diff loads asynchronously, and diffState stays null until a result arrives.
        MainRig.await { diff.diffState.value != null }
        return diff to started.intent
    }

    @Test
    fun compareShowsTheChangedLinesAndContinueGoesAheadWhileBackDoesNot() {
        rig.local("tasks/race.tsk", Samples.task())
        rig.cloud("race.tsk", Samples.task("Start"))
        val main = rig.launch().get()
        main.show(FileCategory.TASKS)

        // The local and cloud copies differ, so the upload asks first, and the neutral button
        // opens the compare screen.
        main.uploadLocalFile(main.row("race.tsk"))
        press(DialogInterface.BUTTON_NEUTRAL)
        val (back, backIntent) = diffScreen(main)
        // Leaving with back sends a result that MainActivity treats as not going ahead: the
        // selection is cleared and the cloud text stays as it was.
        back.onBackPressed()
        shadowOf(main).receiveResult(backIntent, shadowOf(back).resultCode, null)
        MainRig.await { main.selectedFile == null }
        assertEquals(Samples.task("Start"), rig.cloudText("race.tsk"))

        main.uploadLocalFile(main.row("race.tsk"))
        press(DialogInterface.BUTTON_NEUTRAL)
        val (diff, intent) = diffScreen(main)
        @Suppress("UNCHECKED_CAST")
        val lines = (diff.diffState.value as ApiSuccess<*>).value as List<DiffLine>
        // The two samples differ in one line, so there is exactly one removal followed by one
        // addition.
        assertEquals(listOf('-', '+'), lines.filter { it.kind != ' ' }.map { it.kind })
        assertTrue(lines.first { it.kind == '+' }.text.contains("type=\"Turn\""))
        assertEquals("Local ➔ Remote", diff.binding.toolbar.subtitle.text.toString())
        // Continue sets RESULT_OK. Handing that to MainActivity lets the upload go on, so the
        // cloud text becomes the local one.
        diff.onOptionsItemSelected(RoboMenuItem(R.id.action_continue))
        assertEquals(Activity.RESULT_OK, shadowOf(diff).resultCode)
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        MainRig.await { rig.cloudText("race.tsk") == Samples.task() }
    }

    @Test
    fun aPickedDocumentIsUploadedAndOneReplacingACloudFileAfterAsking() {
        rig.cloud("alps.cup", "name,code\n")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        // The files are placed beside the rig's folder, and the picked documents below are
        // addressed as "Download/<name>".
        val download = File(rig.folder.parentFile, "Download").apply { mkdirs() }
        File(download, "club.cup").writeText(Samples.cup)
        File(download, "alps.cup").writeText(Samples.cup)
        val main = rig.launch().get()

        for (name in listOf("club.cup", "alps.cup")) {
            main.onOptionsItemSelected(RoboMenuItem(R.id.action_upload_new))
            // Entry 0 of the upload dialog starts the system document picker.
            dialog().listView.performItemClick(null, 0, 0)
            val picker = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            val document = LocalDocumentsProvider.documentUri(LocalDocumentsProvider.AUTHORITY, "Download/$name")
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
            // alps.cup already exists in the cloud, so its old text remains until the positive
            // button confirms the replacement. club.cup is new and goes up without a question.
            if (name == "alps.cup") {
                assertEquals("name,code\n", rig.cloudText("alps.cup"))
                press(DialogInterface.BUTTON_POSITIVE)
            }
            MainRig.await { rig.cloudText(name) == Samples.cup }
        }
    }

    @Test
    fun divergedFilesOfABatchAreKeptOrSkippedOneByOne() {
        // The profile's WPFile line names three waypoint files, which the row action then fetches
        // as one batch.
        rig.cloud("pilot.prf", Samples.profile("Anna", "WPFile=\"club.cup|alps.cup|dolo.cup\""))
        for (name in listOf("club.cup", "alps.cup", "dolo.cup")) rig.cloud(name, Samples.cup)
        // Two of the three files exist locally with other text, so they diverge. club.cup is
        // missing locally and is simply downloaded.
        rig.local("alps.cup", "name,code\n")
        rig.local("dolo.cup", "name,code\n")
        val main = rig.launch().get()
        main.tapRowButton("pilot.prf")
        press(DialogInterface.BUTTON_POSITIVE)

        assertTrue(dialog().isShowing)
        // For alps.cup, positive takes the cloud copy. For dolo.cup, neutral opens DiffActivity
        // while the choice stays open, and negative then skips the file, keeping the local text.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(DiffActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        press(DialogInterface.BUTTON_NEGATIVE)

        MainRig.await { rig.localText("club.cup") == Samples.cup && rig.localText("alps.cup") == Samples.cup }
        assertEquals("name,code\n", rig.localText("dolo.cup"))
    }
}
