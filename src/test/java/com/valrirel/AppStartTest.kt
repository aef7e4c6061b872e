/*
 * Robolectric tests of the application's startup. The first checks that the Koin graph gives one
 * RemoteApiClient per key, a CacheStore on the cache directory, and an empty FilesDatabase. The
 * second checks that a second onCreate deletes a temp file 25 hours old and keeps one that is 23
 * hours old, which puts the age limit between the two.
 */
package com.valrirel

import org.robolectric.RuntimeEnvironment
import com.valrirel.data.db.FilesDatabase
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CacheStore
import unnamed.RemoteApiClient

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsKoinAndOpensTheDatabase() {
        val app = RuntimeEnvironment.getApplication()
        // The test application has to be the app's own class, or the Koin setup would not have
        // run.
        assertTrue(app is XCConnectApplication)
        val koin = GlobalContext.get()
        // The module hands out what each key names, built once.
        assertTrue(koin.get<RemoteApiClient>(RemoteApiClient::class) === koin.get<RemoteApiClient>(RemoteApiClient::class))
        // The cache store has to point at the app's cache directory, because that is where the
        // temp files checked below are kept.
        assertEquals(app.cacheDir, koin.get<CacheStore>(CacheStore::class).directory)
        val db = koin.get<FilesDatabase>(FilesDatabase::class)
        runBlocking {
            // The DAO calls suspend, so runBlocking is used. A fresh database has no remote files
            // and no sync meta row.
            assertEquals(emptyList<Any>(), db.remoteFileDao().getAll())
            assertNull(db.syncMetaDao().get())
        }
    }

    @Test
    fun startDeletesStaleTempFilesAndKeepsFreshOnes() {
        val app = RuntimeEnvironment.getApplication()
        val tmp = File(app.cacheDir, "tmp").apply { mkdirs() }
        val stale = File(tmp, "stale.part").apply { writeText("old") }
        // The two ages sit on either side of the cutoff: 25 hours is expected to be deleted and 23
        // hours to be kept.
        stale.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        val fresh = File(tmp, "fresh.part").apply { writeText("new") }
        fresh.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23))

        // A second start of the same process image, as after a restart.
        GlobalContext.stopKoin()
        // Calling onCreate again reruns startup, including Koin, which is why it is stopped first.
        app.onCreate()
        val deadline = System.currentTimeMillis() + 5000
        // The loop polls for up to 5 s, pumping the main looper every 20 ms, because the deletion
        // may finish after onCreate returns.
        while (stale.exists() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertFalse(stale.exists())
        // This check only means something once stale is gone, and it confirms that the cleanup
        // goes by age and does not empty the directory.
        assertTrue(fresh.exists())
    }
}
