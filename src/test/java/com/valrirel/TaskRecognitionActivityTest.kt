/*
 * Exercises TaskRecognitionActivity end to end. Before each test a fresh CloudFilesServer starts,
 * the pilot signs in through the app's RemoteApiClient and the session is stored. Inputs reach the
 * screen as results of the TaskCaptureActivity request it starts: takePhoto runs the real capture
 * screen on a generated JPEG, and captureResult answers with a ready-made intent for the link and
 * QR paths. The screen is read and driven through the texts under content_frame. idleUntil polls
 * the looper, click waits for a text to appear and then clicks it, and open records the screen in
 * current for timeout messages.
 */
package com.valrirel

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.valrirel.api.FileType
import com.valrirel.api.LoginRequest
import com.valrirel.api.TaskJobStatus
import java.io.File
import java.net.URLEncoder
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import com.valrirel.stubs.LocalDocumentsProvider
import stubserver.CloudFilesServer
import unnamed.ApiSuccess
import unnamed.GeneralUtils
import unnamed.PreferencesHolder
import unnamed.RemoteApiClient
import unnamed.TaskFileRepository
import unnamed.TaskPointData

/** The task screen's jobs against the stand-in server, with the stand-in camera for photos. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaskRecognitionActivityTest {
    companion object {
        /**
         * Three waypoints; as the photo test asserts, the job's draft starts at Alpha, turns at
         * Bravo and finishes at Charlie.
         */
        private const val CUP = "name,code,country,lat,lon,elev,style,rwdir,rwlen,freq,desc\n" +
            "\"Alpha\",ALP,DE,4807.038N,01131.000E,500.0m,1,,,,\n" +
            "\"Bravo\",BRV,DE,4812.000N,01140.000E,600.0m,1,,,,\n" +
            "\"Charlie\",CHA,DE,4820.000N,01125.000E,550.0m,1,,,,\n"

        /** An XCTrack task: take-off, then start, one turnpoint and goal. */
        private const val XCTSK = "{\"version\":1,\"turnpoints\":[" +
            "{\"type\":\"TAKEOFF\",\"radius\":400,\"waypoint\":{\"name\":\"Launch\",\"lat\":47.1,\"lon\":11.2}}," +
            "{\"type\":\"SSS\",\"radius\":3000,\"waypoint\":{\"name\":\"Gate\",\"lat\":47.2,\"lon\":11.3}}," +
            "{\"radius\":1000,\"waypoint\":{\"name\":\"Ridge\",\"lat\":47.3,\"lon\":11.5}}," +
            "{\"type\":\"ESS\",\"radius\":1000,\"waypoint\":{\"name\":\"Field\",\"lat\":47.25,\"lon\":11.6}}]," +
            "\"sss\":{\"type\":\"RACE\",\"timeGates\":[\"12:00:00Z\"]}}"
    }

    /**
     * This is the same Application whose Koin context supplies the client and repository below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudFilesServer
    private lateinit var client: RemoteApiClient

    @Before fun signIn() {
        // Each test gets a new server on a new temporary folder, so no uploads or jobs carry over
        // between tests.
        server = CloudFilesServer.start(0, Files.createTempDirectory("cloud-files"))
        System.setProperty("xcconnect.base_url", server.baseUrl())
        TestDevice.online()
        client = GlobalContext.get().get()
        val login = client.api.login(LoginRequest("pilot@example.com", "glide123")).execute().body()!!
        // The session is saved into the app's preferences through a new PreferencesHolder, so the
        // screen finds the pilot signed in.
        PreferencesHolder(app).saveLogin(login.token, login.expiresAt, "pilot@example.com")
    }

    @After fun stopServer() = server.stop()

    /** Uploads a cloud file through the app's client and syncs the app's file list. */
    private fun cloudFile(name: String, type: FileType, text: String): String {
        val file = File(app.cacheDir, "upload-$name").apply { writeText(text) }
        return runBlocking {
            val uploaded = client.upload(file, type, false, name, null) as ApiSuccess
            GlobalContext.get().get<TaskFileRepository>().rebuildLocalCache()
            uploaded.value.id
        }
    }

    /**
     * There are up to 600 rounds of 10 ms sleep plus 100 ms of looper time. That is about 6 s of
     * real time and 60 s of looper time, enough for delayed posts such as polling. A timeout
     * reports the current screen's texts and the latest toast.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        fail("timed out waiting for $what; screen: ${current?.let { content(it) }}, toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Collects texts depth-first, hidden views included; EditTexts and buttons are TextViews, so
     * their texts count too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun content(activity: Activity): List<String> = texts(activity.findViewById<View>(R.id.content_frame)!!)

    /**
     * Returns the first view depth-first whose text equals the given text exactly, or null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns the first EditText depth-first; the upload test uses it as the draft's name field.
     */
    private fun nameField(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { nameField(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The screen fills its content asynchronously, so the text is waited for before it is looked
     * up again and clicked.
     */
    private fun click(activity: Activity, text: String) {
        idleUntil("\"$text\" on screen") { find(activity.findViewById<View>(R.id.content_frame)!!, text) != null }
        find(activity.findViewById<View>(R.id.content_frame)!!, text)!!.performClick()
    }

    /**
     * Updated on every open and read only by idleUntil's timeout message.
     */
    private var current: Activity? = null
    private fun open(intent: Intent = Intent(app, TaskRecognitionActivity::class.java)): ActivityController<TaskRecognitionActivity> =
        Robolectric.buildActivity(TaskRecognitionActivity::class.java, intent).setup().also { current = it.get() }

    /** The screen asks for the capture; the stand-in camera takes the photo and its result comes back. */
    private fun takePhoto(activity: TaskRecognitionActivity) {
        val frame = File(app.cacheDir, "board.jpg")
        frame.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        System.setProperty("camerax.stub.image", frame.path)
        // peek leaves the request in place, so it is then taken exactly once by
        // nextStartedActivityForResult.
        idleUntil("the capture screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TaskCaptureActivity::class.java.name, request.intent.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val capture = Robolectric.buildActivity(TaskCaptureActivity::class.java, request.intent).setup().get()
        capture.findViewById<View>(R.id.capture_button)!!.performClick()
        idleUntil("the photo") { capture.isFinishing }
        // The capture screen's result code and intent are handed back to the waiting screen, as
        // the system would pass them to onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
    }

    /**
     * Skips the camera: takes the pending capture request and answers it with RESULT_OK and the
     * given intent.
     */
    private fun captureResult(activity: TaskRecognitionActivity, result: Intent) {
        idleUntil("the capture screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test fun photoWithPointsFileGivesDraftFromThatFileUploadedUnderItsName() {
        val root = Files.createTempDirectory("device").toFile()
        LocalDocumentsProvider.register(root)
        File(root, "XCSoarData").mkdirs()
        val tree = LocalDocumentsProvider.treeUri(LocalDocumentsProvider.AUTHORITY, "XCSoarData")
        // The XCSoarData tree on a registered local provider is stored as destination_folder, so
        // the screen has a folder to write to.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("destination_folder", tree.toString()).commit()
        val cupId = cloudFile("comp.cup", FileType.POINTS, CUP)
        val activity = open().get()
        takePhoto(activity)
        click(activity, "comp.cup")
        click(activity, app.getString(R.string.action_continue))
        // The running message must appear first, which shows a server job started before the draft
        // arrives.
        idleUntil("the running job") { app.getString(R.string.msg_task_recognition_running) in content(activity) }
        idleUntil("the draft") { "S: Alpha" in content(activity) }
        assertTrue(content(activity).containsAll(listOf("T1: Bravo", "F: Charlie")))
        // The summary gives the task type and its distance.
        assertTrue(content(activity).any { it.startsWith("Race — ") && it.endsWith("km") })
        // The chosen points file's id is remembered under task_recognition_cup_file_id;
        // closeDuringJobCancelsItOnTheServer uses the same key to preselect a file.
        assertEquals(cupId, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("task_recognition_cup_file_id", null))

        // The entered name becomes the file name with .tsk added, which MainActivity's list shows
        // as "Comp day 1.tsk".
        nameField(activity.findViewById<View>(R.id.content_frame)!!)!!.setText("Comp day 1")
        click(activity, app.getString(R.string.action_upload))
        idleUntil("the upload") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 is the task tab, whose adapter list is polled for the uploaded task.
        main.binding.tabLayout.getTabAt(1)!!.select()
        idleUntil("the task in Main's task tab") { main.fileListAdapter.currentList.any { it.name == "Comp day 1.tsk" } }
        // The job's draft has reached the app: the next photo starts at the capture screen.
        takePhoto(open().get())
    }

    /**
     * No points file is uploaded, so continuing fails with the failure title and a reason that
     * starts "No points file chosen". Closing finishes the screen, and the next screen opens at
     * the capture screen again.
     */
    @Test fun photoWithoutPointsFileFailsWithItsReason() {
        val activity = open().get()
        takePhoto(activity)
        click(activity, app.getString(R.string.action_continue))
        idleUntil("the failure") { app.getString(R.string.title_task_recognition_failed) in content(activity) }
        assertTrue(content(activity).any { it.startsWith("No points file chosen") })
        click(activity, app.getString(R.string.action_close))
        assertTrue(activity.isFinishing)
        takePhoto(open().get())
    }

    @Test fun linkFromCaptureGivesTask() {
        val activity = open().get()
        // The t parameter carries "XCTSK:" and the task's JSON, URL-encoded in UTF-8 so the quotes
        // and braces survive in the query.
        val link = "https://tasks.example/task?t=" + URLEncoder.encode("XCTSK:$XCTSK", "UTF-8")
        captureResult(activity, Intent().putExtra("task_capture_result_type", "seeyou_link").putExtra("task_capture_seeyou_task_link", link))
        idleUntil("the task") { "S: Gate" in content(activity) }
        // The take-off comes before the start gate, so it is dropped and counted in the message,
        // and the RACE time gate shows as 12:00.
        assertTrue(content(activity).containsAll(listOf("T1: Ridge", "F: Field", "12:00", "1 point(s) before the start left out")))
    }

    @Test fun qrTextGivesTask() {
        val activity = open().get()
        captureResult(activity, Intent().putExtra("task_capture_result_type", "qr").putExtra("task_capture_qr_payload", "XCTSK:$XCTSK"))
        idleUntil("the task") { "S: Gate" in content(activity) }
        // The name joins the first and last kept points, start Gate and goal Field, as
        // Gate-Field.tsk.
        assertTrue("Gate-Field.tsk" in content(activity))
    }

    @Test fun unsupportedTaskLinkIsRefused() {
        // A link that is not a supported task link is refused as the screen starts: a toast is
        // shown and the screen finishes.
        val activity = open(Intent(app, TaskRecognitionActivity::class.java).putExtra("seeyou_task_link", "https://example.com/task")).get()
        assertEquals(app.getString(R.string.error_unsupported_link), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test fun sameNameIsComparedFirstAndBackFromTheDiffCancels() {
        // The cloud file of the same name is 18 bytes: 17 characters of markup and a newline. The
        // size checks below tell it apart from the new task.
        cloudFile("Gate-Field.tsk", FileType.TASK, "<Task type=\"RT\"/>\n")
        val activity = open().get()
        captureResult(activity, Intent().putExtra("task_capture_result_type", "qr").putExtra("task_capture_qr_payload", "XCTSK:$XCTSK"))
        click(activity, app.getString(R.string.action_upload))
        val diff = shadowOf(activity).nextStartedActivityForResult
        // Uploading under a taken name first opens DiffActivity for that name instead of
        // overwriting.
        assertEquals(DiffActivity::class.java.name, diff.intent.component!!.className)
        assertEquals("Gate-Field.tsk", diff.intent.getStringExtra("file_name"))

        // A canceled diff uploads nothing and leaves the screen open, so the cloud file keeps its
        // 18 bytes.
        shadowOf(activity).receiveResult(diff.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isFinishing)
        // Fetches again on each call; single throws unless exactly one file has the name, so the
        // overwrite must replace it rather than add a second one.
        val cloud = { runBlocking { (client.fetchAll() as ApiSuccess).value }.single { it.name == "Gate-Field.tsk" } }
        assertEquals(18L, cloud().size)

        click(activity, app.getString(R.string.action_upload))
        // RESULT_OK from the diff lets the upload overwrite the file, so its size grows past 18.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idleUntil("the overwrite") { activity.isFinishing }
        assertTrue(cloud().size > 18L)
    }

    @Test fun reopenResumesTheCurrentJob() {
        cloudFile("comp.cup", FileType.POINTS, CUP)
        val first = open()
        takePhoto(first.get())
        click(first.get(), "comp.cup")
        click(first.get(), app.getString(R.string.action_continue))
        idleUntil("the running job") { app.getString(R.string.msg_task_recognition_running) in content(first.get()) }
        // The first screen is destroyed while its job runs; the new screen below picks up that
        // same job and shows its draft without starting a capture request.
        first.pause().stop().destroy()

        val again = open().get()
        idleUntil("the draft") { "S: Alpha" in content(again) }
        assertNull(shadowOf(again).nextStartedActivityForResult)
    }

    @Test fun closeDuringJobCancelsItOnTheServer() {
        cloudFile("a.cup", FileType.POINTS, CUP)
        val cupId = cloudFile("comp.cup", FileType.POINTS, CUP)
        // comp.cup is stored as the last used file although a.cup was uploaded first; the checks
        // below show it is listed first and already selected.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("task_recognition_cup_file_id", cupId).commit()
        val activity = open().get()
        takePhoto(activity)
        // The points file used last comes first and is chosen already.
        idleUntil("the points files") { "a.cup" in content(activity) }
        assertTrue(content(activity).indexOf("comp.cup") < content(activity).indexOf("a.cup"))
        assertTrue((find(activity.findViewById<View>(R.id.content_frame)!!, "comp.cup") as RadioButton).isChecked)
        click(activity, app.getString(R.string.action_continue))
        idleUntil("the running job") { app.getString(R.string.msg_task_recognition_running) in content(activity) }
        // The running job's id comes from the view model, so the server's record can be fetched
        // after the close: FAILED with lastError "cancelled".
        val jobId = activity.viewModel.status.value!!.id
        shadowOf(activity).clickMenuItem(R.id.action_close)
        idleUntil("the close") { activity.isFinishing }
        val job = runBlocking { (client.fetchTask(jobId) as ApiSuccess).value }
        assertEquals(TaskJobStatus.FAILED, job.status)
        assertEquals("cancelled", job.lastError)
    }

    @Test fun closeFromPreviewDeletesTheTaskFile() {
        val activity = open().get()
        captureResult(activity, Intent().putExtra("task_capture_result_type", "qr").putExtra("task_capture_qr_payload", "XCTSK:$XCTSK"))
        idleUntil("the task") { "S: Gate" in content(activity) }
        // selectedFile is the local task file written for the preview; going back deletes it and
        // finishes the screen.
        val file = activity.selectedFile!!.file
        assertTrue(file.exists())
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil("the file deleted") { !file.exists() }
        assertTrue(activity.isFinishing)
    }

    @Test fun aSignedDegreesAndMinutesCoordinateKeepsItsLegLength() {
        // Builds a two-point task from Alpha at the given latitude to Bravo; !! fails the test
        // when taskDistance returns null.
        fun leg(lat: String) = GeneralUtils.taskDistance(listOf(
            TaskPointData(null, null, "Alpha", lat, "01131.000E", null, null),
            TaskPointData(null, null, "Bravo", "4812.000N", "01140.000E", null, null)))
        // A leading "+" must give the same leg length as the plain value, to within 0.001.
        assertEquals(leg("4807.038N")!!, leg("+4807.038N")!!, 0.001)
    }
}
