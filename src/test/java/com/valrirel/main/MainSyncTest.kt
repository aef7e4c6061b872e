/*
 * Covers how the main screen keeps the folder and the cloud in step: manual refresh, sync on
 * resume with auto upload of flights, a failed sync, the offline toolbar, and the offer to upload
 * folder files when the cloud starts empty. Results are checked from outside the app's logic,
 * through the API listing, the sync metadata DAO, toasts, the toolbar menu and dialogs.
 */
package com.valrirel.main

import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.valrirel.MainActivity
import com.valrirel.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.SyncMetaDao

/** Refresh, auto sync and auto upload, offline, "upload existing files?". */
@RunWith(RobolectricTestRunner::class)
class MainSyncTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
    }

    @After
    fun tearDown() = rig.stop()

    /**
     * A set of the names on the first page of 100, so the order of the cloud listing does not
     * matter.
     */
    private fun cloudNames() = rig.api().listFiles(rig.token, null, 100, 0).execute().body()!!.files.map { it.name }.toSet()

    @Test
    fun refreshPullsAFileAddedInTheCloudAndRecordsTheSync() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("club.cup", Samples.cup)
        rig.local("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()
        // The wait below shows that this tab lists club.cup only, not the local profile.
        main.binding.tabLayout.getTabAt(3)!!.select()
        MainRig.await { main.fileListAdapter.currentList.map { it.name } == listOf("club.cup") }

        rig.cloud("alps.cup", Samples.cup)
        main.refreshButton.performClick()
        // After refresh the new cloud file appears, and the expected order puts alps.cup before
        // club.cup.
        MainRig.await { main.fileListAdapter.currentList.map { it.name } == listOf("alps.cup", "club.cup") }
        // The DAO's get is a suspend call, hence runBlocking.
        val meta = runBlocking { rig.koin(SyncMetaDao::class.java).get() }
        assertNotNull(meta!!.lastSyncCompletedAtMs)
    }

    @Test
    fun resumeSyncsAndUploadsTheLocalFlightsWhenAutoUploadIsOn() {
        rig.signIn("pilot@example.com", "glide123")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        rig.local("logs/flight.igc", Samples.igc())
        // Committed before launch, so the setting is in place when the screen first resumes.
        rig.app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("auto_upload_igc", true).commit()
        rig.launch()
        // No action follows the launch: starting the screen alone must upload the flight, which
        // appears under its bare name without the logs folder.
        MainRig.await { "flight.igc" in cloudNames() }
    }

    @Test
    fun aFailedSyncIsShown() {
        rig.signIn("pilot@example.com", "glide123")
        rig.local("pilot.prf", Samples.profile("Anna"))
        // The server stops after sign-in, which needs it, and before the screen starts, so the
        // first sync cannot reach it.
        rig.server.stop()
        // The activity is built directly rather than through launch(), and the test waits for the
        // toast instead of a finished file list.
        rig.track(Robolectric.buildActivity(MainActivity::class.java).setup())
        // Only the start of the toast is compared.
        MainRig.await { ShadowToast.getTextOfLatestToast()?.startsWith("Sync failed") == true }
    }

    @Test
    fun offlineShowsTheOfflineItemInsteadOfUpload() {
        rig.offline().signIn("pilot@example.com", "glide123")
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        val main = rig.launch().get()
        val menu = main.binding.toolbarInclude.toolbar.menu
        assertTrue(menu.findItem(R.id.action_offline).isVisible)
        assertFalse(menu.findItem(R.id.action_upload_new).isVisible)
    }

    @Test
    fun anEmptyCloudIsOfferedTheFolderFilesByType() {
        rig.signIn("pilot@example.com", "glide123")
        rig.local("logs/flight.igc", Samples.igc())
        rig.local("pilot.prf", Samples.profile("Anna"))
        rig.local("tasks/race.tsk", Samples.task())
        rig.launch()
        MainRig.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val boxes = MainRig.views(dialog.window!!.decorView, CheckBox::class.java)
        // One checkbox per type with its count in brackets; each type here has one file.
        assertEquals(listOf("Profiles (1)", "Tasks (1)", "Flights (1)"), boxes.map { it.text.toString() })
        // Unchecking index 1, the Tasks box, keeps race.tsk out of the cloud, as the expected set
        // shows.
        boxes[1].isChecked = false
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainRig.await { cloudNames() == setOf("pilot.prf", "flight.igc") }
    }
}
