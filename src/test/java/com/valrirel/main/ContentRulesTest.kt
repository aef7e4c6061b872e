/*
 * Covers two rules behind the main screen. The first test seeds task files locally and in the
 * cloud, then watches MainActivity's merged list. Names there match regardless of case, and
 * Default.tsk stays hidden until ignore_default_tsk is switched off and the list is refreshed. The
 * second test gives FileContentParser broken or incomplete text for each file type and expects no
 * attributes, then checks that one valid points file yields some.
 */
package com.valrirel.main

import android.content.Context
import com.valrirel.api.FileType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileCategory
import unnamed.FileContentParser
import unnamed.FileSource

/** The sync-state rules of the merged list, and the content parsers' refusals. */
@RunWith(RobolectricTestRunner::class)
class ContentRulesTest {
    private lateinit var rig: MainRig

    @Before
    fun setUp() {
        rig = MainRig()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun filesMatchByNameInAnyCaseAndTheDefaultTaskIsLeftOutWhileIgnored() {
        rig.signIn("pilot@example.com", "glide123")
        rig.local("tasks/Race.TSK", Samples.task())
        rig.cloud("race.tsk", Samples.task())
        rig.local("tasks/Default.tsk", Samples.task())
        rig.local("tasks/notes.doc", "not a flight file")
        val main = rig.launch().get()
        main.show(FileCategory.TASKS)
        // Race.TSK locally and race.tsk in the cloud merge into one in-sync row under the
        // lower-case name. notes.doc and Default.tsk do not appear.
        MainRig.await { main.fileListAdapter.currentList.map { it.name to it.syncState } == listOf("race.tsk" to FileSource.IN_SYNC) }

        // commit() writes synchronously, so the refresh that follows already reads the new value.
        rig.app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("ignore_default_tsk", false).commit()
        main.refreshButton.performClick()
        MainRig.await { main.fileListAdapter.currentList.map { it.name } == listOf("Default.tsk", "race.tsk") }
        // The default task has no cloud copy, so once it is shown it is local only.
        assertEquals(FileSource.LOCAL_ONLY, main.row("Default.tsk").syncState)
    }

    @Test
    fun contentThatCannotBeReadGivesNoAttributes() {
        val parser = FileContentParser()
        fun parse(type: FileType, text: String) = parser.parse(type, text.byteInputStream())
        // Removing just that header line from an otherwise valid sample is enough to make the IGC
        // parse give null.
        assertNull(parse(FileType.IGC, Samples.igc().replace("HFDTE150723\n", "")))
        assertNull(parse(FileType.IGC, "HFDTE150723\nB1000004730000N00830000EA0050000500\n"))
        assertNull(parse(FileType.POINTS, "name,code,country,lat,lon\n\"Alpha\",\"A\",CH,47.5,8.5\n"))
        assertNull(parse(FileType.PROFILE, "PilotName=\"\"\n"))
        assertNull(parse(FileType.PLANE, "Polar=\"x\"\n"))
        assertNull(parse(FileType.TASK, "<Waypoints/>"))
        // A sample that parses yields its attributes as JSON text, here a count of two waypoints.
        assertEquals("{\"waypoint_count\":2}", parse(FileType.POINTS, Samples.cup))
    }
}
