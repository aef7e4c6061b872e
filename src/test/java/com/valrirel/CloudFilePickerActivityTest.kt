/*
 * Drives the cloud file picker under Robolectric against a file server that the companion starts
 * once for the class and stops after it. The first test signs in, uploads a flight and a profile,
 * and checks that each file appears only under its own type tab. It then taps a row and reads the
 * result the activity sets. The second test stops the server between building and setting up the
 * activity, so the very first listing fails and the empty-state text must carry the failure
 * message.
 */
package com.valrirel

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.CloudFilesServer

/** The cloud file picker: the signed-in account's files by type tab; a tap returns the file. */
@RunWith(RobolectricTestRunner::class)
class CloudFilePickerActivityTest {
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

    private fun names(picker: CloudFilePickerActivity): List<String> {
        val list = picker.binding.fileList
        // The list makes row views only in a layout pass, so measuring and laying it out in a tall
        // 1000 by 4000 box is what gives childCount every row of these short lists.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.file_name)!!.text.toString() }
    }

    @Test
    fun filesAreListedByTypeTabAndATapReturnsTheFile() {
        SharingTestSupport.signIn()
        val flight = SharingTestSupport.upload("picked.igc")
        SharingTestSupport.upload("profile.prf", "[Profile]\n")
        val picker = Robolectric.buildActivity(CloudFilePickerActivity::class.java).setup().get()
        SharingTestSupport.waitFor { picker.binding.loadingSpinner.visibility == View.GONE }

        assertEquals(listOf("profile.prf"), names(picker))
        picker.binding.tabLayout.getTabAt(2)!!.select()
        // Switching tabs reloads asynchronously; waiting on the adapter's data first keeps the
        // view read below from seeing the previous tab's rows.
        SharingTestSupport.waitFor { picker.adapter.currentList.map { it.name } == listOf("picked.igc") }
        assertEquals(listOf("picked.igc"), names(picker))

        picker.binding.fileList.getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(flight.id, shadowOf(picker).resultIntent.getStringExtra("file_id"))
        assertEquals("IGC", shadowOf(picker).resultIntent.getStringExtra("file_type"))
    }

    @Test
    fun aFailedListingShowsTheMessage() {
        SharingTestSupport.signIn()
        val picker = Robolectric.buildActivity(CloudFilePickerActivity::class.java)
        // The finally block restarts the server, so the class-level stopServer still has a running
        // server to stop.
        server.stop()
        try {
            val activity = picker.setup().get()
            SharingTestSupport.waitFor { activity.binding.loadingSpinner.visibility == View.GONE }
            assertEquals(activity.getString(R.string.upload_link_cloud_list_failed), activity.binding.emptyState.text.toString())
        } finally {
            startServer()
        }
    }
}
