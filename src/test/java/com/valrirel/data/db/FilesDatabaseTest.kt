/*
 * Exercises the Room FilesDatabase through its four DAOs, on a named database file that is opened
 * before each test and closed after it. Remote files are loaded as a whole listing, and target
 * file records are keyed by relative path. Cache entries are pruned by whether their remote file
 * still exists, and sync metadata is a single row. The last test closes and reopens the same file
 * to check that data and schema survive.
 */
package com.valrirel.data.db

import android.app.Application
import android.content.Context
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.CacheEntry
import unnamed.FileRecord
import unnamed.RemoteFile
import unnamed.SyncMeta

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilesDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var db: FilesDatabase

    /**
     * Uses a file with a fixed name rather than an in-memory database, so a second open() reaches
     * the same stored data.
     */
    private fun open() = Room.databaseBuilder(context, FilesDatabase::class.java, "xc-files.db").build()

    /**
     * The name is the id followed by ".tsk", and every field except id, crc and attrs is fixed, so
     * equality checks hinge on those three.
     */
    private fun remote(id: String, crc: Long, attrs: String? = null) =
        RemoteFile(id, "TASK", "$id.tsk", 10, crc, 1000, "text/plain", false, attrs)

    @Before fun setUp() { db = open() }

    @After fun tearDown() { db.close() }

    @Test fun remoteFileListIsReplacedReadAndDeleted() = runBlocking {
        val dao = db.remoteFileDao()
        dao.loadAll(listOf(remote("a", 1), remote("b", 2, "{\"type\":\"FAI\"}")))
        // Row order is not guaranteed, so rows are sorted by id before comparing.
        assertEquals(listOf(remote("a", 1), remote("b", 2, "{\"type\":\"FAI\"}")), dao.getAll().sortedBy { it.id })
        // A new listing replaces the old one as a whole.
        dao.loadAll(listOf(remote("c", 3)))
        assertEquals(listOf(remote("c", 3)), dao.getAll())
        dao.upsert(remote("c", 4))
        dao.update(remote("c", 4).copy(isProtected = true))
        assertEquals(remote("c", 4).copy(isProtected = true), dao.get("c"))
        // update on an id with no row changes nothing and does not insert, unlike upsert.
        dao.update(remote("x", 5))
        assertNull(dao.get("x"))
        dao.delete("c")
        assertNull(dao.get("c"))
    }

    @Test fun targetFileIndexKeepsOneRowPerRelativePath() = runBlocking {
        val dao = db.targetFileIndexDao()
        // Id 0 lets the database assign the id. A later upsert with the same path replaces that
        // row, so two rows remain after three calls.
        dao.upsert(FileRecord(0, "Tasks/a.tsk", 100, 7, 10, false, null))
        dao.upsert(FileRecord(0, "Tasks/b.tsk", 100, 8, 10, false, null))
        dao.upsert(FileRecord(0, "Tasks/a.tsk", 200, 9, 12, true, "{}"))
        assertEquals(2, dao.getAll().size)
        val a = dao.getByPath("Tasks/a.tsk")!!
        // The expected id is taken from the stored row, because the database assigned it.
        assertEquals(FileRecord(a.id, "Tasks/a.tsk", 200, 9, 12, true, "{}"), a)
        dao.deleteByPath("Tasks/a.tsk")
        assertNull(dao.getByPath("Tasks/a.tsk"))
        assertEquals(listOf("Tasks/b.tsk"), dao.getAll().map { it.relativePath })
    }

    @Test fun cacheEntriesOfVanishedRemoteFilesAreDeleted() = runBlocking {
        db.remoteFileDao().loadAll(listOf(remote("kept", 1)))
        val dao = db.cacheEntryDao()
        dao.save(CacheEntry("kept", "TASK/kept", 1, 50, 10, 1))
        dao.save(CacheEntry("gone", "TASK/gone", 2, 50, 10, 2))
        // Only "kept" was loaded as a remote file, so deleteOrphans removes "gone" and leaves
        // "kept".
        dao.deleteOrphans()
        assertEquals(listOf(CacheEntry("kept", "TASK/kept", 1, 50, 10, 1)), dao.getAll())
        dao.delete("kept")
        assertNull(dao.get("kept"))
    }

    @Test fun syncMetaIsOneRowThatOutlivesReopening() = runBlocking {
        val dao = db.syncMetaDao()
        assertNull(dao.get())
        dao.save(SyncMeta(lastSyncAttemptAtMs = 5, lastSyncError = "offline"))
        // Copies the stored row, sets the completed time and clears the error while keeping the
        // attempt time of 5.
        dao.save(dao.get()!!.copy(lastSyncCompletedAtMs = 9, lastSyncError = null))
        db.close()
        // Opening the file again passes the identity and schema checks.
        db = open()
        // Reading back a single row with first field 1, completed 9, no error and attempt 5 shows
        // that save replaced the row rather than adding a second one.
        assertEquals(SyncMeta(1, 9, null, 5), db.syncMetaDao().get())
        db.syncMetaDao().deleteAll()
        assertNull(db.syncMetaDao().get())
    }
}
