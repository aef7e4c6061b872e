/*
 * Checks that each category tab of MainActivity lists the merged local and cloud files with their
 * sync state and the details read from their content. All files are placed before launch. Tabs are
 * then selected by index, and the adapter's list is read as a map from name to state.
 */
package com.valrirel.main

import com.valrirel.MainActivity
import com.valrirel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileSource

/** The files of each category tab, merged from the cloud and the folder. */
@RunWith(RobolectricTestRunner::class)
class MainFileListTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig().signIn("pilot@example.com", "glide123")
    }

    @After
    fun tearDown() = rig.stop()

    /**
     * associate keeps the last row for each name, so two rows with the same name would collapse
     * into one entry.
     */
    private fun MainActivity.rows() = fileListAdapter.currentList.associate { it.name to it.syncState }

    private fun MainActivity.show(tab: Int) {
        binding.tabLayout.getTabAt(tab)!!.select()
        // The list reloads asynchronously after a tab change. The wait ends only when every row
        // belongs to the new category and at least one exists, so the condition can never hold for
        // an empty tab.
        MainRig.await { fileListAdapter.currentList.all { it.fileType == currentCategory.fileType } && fileListAdapter.itemCount > 0 }
    }

    @Test
    fun eachTabListsItsFilesWithTheirStateAndWhatWasRead() {
        rig.local("pilot.prf", Samples.profile("Anna"))
        rig.cloud("pilot.prf", Samples.profile("Anna"))
        rig.local("tasks/race.tsk", Samples.task())
        rig.cloud("race.tsk", Samples.task("Start"))
        rig.local("logs/flight.igc", Samples.igc())
        rig.cloud("club.cup", Samples.cup)
        val main = rig.launch().get()

        // Tab 0 is shown first, and the same profile text locally and in the cloud makes the row
        // in sync.
        assertEquals(mapOf("pilot.prf" to FileSource.IN_SYNC), main.rows())
        MainRig.await { MainRig.texts(main.binding.fileList).contains("Pilot: Anna") }
        assertTrue(MainRig.texts(main.binding.fileList).contains(main.getString(R.string.state_in_sync)))

        main.show(1)
        // Differing task text makes the row diverged. The local-only log and the cloud-only
        // waypoint file then show the other two states.
        assertEquals(mapOf("race.tsk" to FileSource.DIVERGED), main.rows())
        main.show(2)
        assertEquals(mapOf("flight.igc" to FileSource.LOCAL_ONLY), main.rows())
        // The row text comes from parsing the content, which may finish after the rows appear, so
        // it needs a wait of its own.
        MainRig.await { MainRig.texts(main.binding.fileList).contains("Flight 0 h 10 min") }
        main.show(3)
        assertEquals(mapOf("club.cup" to FileSource.REMOTE_ONLY), main.rows())
        MainRig.await { MainRig.texts(main.binding.fileList).contains("2 waypoints") }
    }
}
