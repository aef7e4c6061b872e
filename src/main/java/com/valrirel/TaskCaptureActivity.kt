/*
 * Gets one photo, from the back camera or the system content picker, and hands its URI back to the
 * caller as an OK result before finishing. onCreate sets up the views, the worker executor, the
 * analyzer and the listeners, then starts the camera at once or after the camera permission is
 * granted. startCamera builds the preview, capture and analysis use cases once the provider is
 * ready, and bindCameraUseCases binds them through the preview view's viewport. A capture is
 * written to the cache by saveImage on the executor, and returnResult then runs on the UI thread.
 * The resultDelivered flag lets only the first result through and tells onDestroy whether the
 * pending photo file may be deleted.
 */
package com.valrirel

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.documentfile.provider.DocumentFile
import com.valrirel.databinding.ActivityTaskCaptureBinding
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.CaptureTaskRunnable
import unnamed.OrientationListener
import unnamed.PendingPhoto
import unnamed.PreviewLayoutListener
import unnamed.QrCodeAnalyzer
import unnamed.ViewModelLazyInit

/**
 * Captures a task photo with CameraX or picks one from the gallery and returns it to the caller.
 */
class TaskCaptureActivity : AppCompatActivity() {

    lateinit var binding: ActivityTaskCaptureBinding
    /**
     * The four use-case fields are assigned only inside startCamera's provider listener, so any
     * code that runs earlier must check isInitialized before touching them.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var preview: Preview
    private lateinit var imageCapture: ImageCapture
    private lateinit var imageAnalysis: ImageAnalysis
    private var camera: Camera? = null
    /**
     * A single worker thread runs both the analyzer and the takePicture callback, so saving a
     * capture and analysing frames never run at the same time.
     */
    private var executor: ExecutorService? = null
    private var analysisHandler: QrCodeAnalyzer? = null
    private var orientationListener: OrientationListener? = null

    @JvmField var cameraBound = false
    /**
     * Set only by returnResult; once true, every later result is ignored and onDestroy keeps the
     * pending photo file.
     */
    @JvmField var resultDelivered = false
    @JvmField var lastScanTime = 0L
    @JvmField var requestPending = false
    private var currentToast: Toast? = null
    private var lastRotation = Surface.ROTATION_0
    private var retryCount = 0
    private var sequenceNumber = 0

    @JvmField var pendingPhoto: PendingPhoto? = null
    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so this value must only be read from one
     * thread.
     */
    @JvmField val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelLazyInit(this, 3))

    /**
     * A denial finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            startCamera()
        } else {
            finish()
        }
    }
    /**
     * A null URI means the picker was dismissed; the activity stays open. The display name may be
     * null if the document gives none.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            returnResult("gallery", uri, DocumentFile.fromSingleUri(this, uri)?.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaskCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        binding.toolbarInclude.titleText.text = getString(R.string.title_task_capture)
        // This must be created before startCamera runs, because its listener dereferences executor
        // with !!.
        executor = Executors.newSingleThreadExecutor()
        // The analyzer's callback runs on the worker thread, so its result is posted to the UI
        // thread.
        analysisHandler = QrCodeAnalyzer { runOnUiThread(CaptureTaskRunnable(this, it, 5)) }
        // System bar insets become root padding and are consumed, so child views do not pad for
        // them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
        binding.root.requestApplyInsets()
        // The listener is only enabled when the device can report orientation; disable is always
        // called in onDestroy.
        orientationListener = OrientationListener(this).also { listener ->
            if (listener.canDetectOrientation()) {
                listener.enable()
            }
        }
        binding.galleryButton.setOnClickListener { galleryLauncher.launch("image/*") }
        binding.captureButton.setOnClickListener {
            // A tap before the provider listener has run, or while the executor is missing, is
            // ignored.
            if (!::imageCapture.isInitialized) return@setOnClickListener
            val captureExecutor = executor ?: return@setOnClickListener
            // The callback runs on the worker executor, so decoding and writing the file stay off
            // the main thread. Only the final result switches back to the UI thread.
            imageCapture.takePicture(
                captureExecutor,
                object : ImageCapture.OnImageCapturedCallback() {
                    override fun onCaptureSuccess(image: ImageProxy) {
                        val file = saveImage(image, "task_capture_${System.currentTimeMillis()}.jpg")
                        runOnUiThread {
                            returnResult("camera", Uri.fromFile(file), file.name)
                        }
                    }
                }
            )
        }
        // Retake deletes the file of the pending photo and clears its preview image.
        binding.debugRetakeButton.setOnClickListener {
            pendingPhoto?.file?.delete()
            pendingPhoto = null
            binding.debugPreviewImage.setImageDrawable(null)
        }
        binding.debugContinueButton.setOnClickListener {
            pendingPhoto?.let { photo ->
                returnResult("camera", Uri.fromFile(photo.file), photo.file.name)
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        orientationListener?.disable()
        // A delivered result's URI points at this file, so it is deleted only when no result went
        // out.
        if (!resultDelivered) {
            pendingPhoto?.file?.delete()
        }
        pendingPhoto = null
        binding.debugPreviewImage.setImageDrawable(null)
        // shutdown refuses new tasks but lets an already queued save finish.
        executor?.shutdown()
        super.onDestroy()
    }

    /**
     * Lays the debug preview image over the preview area, swapping its size for quarter turns.
     */
    fun applyDisplayRotation(displayRotation: Int) {
        // Quarter turns swap the image box. Example: a 1080x1920 preview at 90 gives a 1920x1080
        // box, leftMargin (1080-1920)/2 = -420 and top +420. Rotated about its centre, that box
        // covers the preview exactly. A preview that has not been laid out yet (size 0) uses
        // MATCH_PARENT.
        val isPortrait = displayRotation == 90 || displayRotation == 270
        val previewWidth = binding.previewView.width
        val previewHeight = binding.previewView.height
        val previousTopMargin =
            (binding.previewView.layoutParams as FrameLayout.LayoutParams).topMargin
        val debugPreviewImage = binding.debugPreviewImage
        val debugImageParams = debugPreviewImage.layoutParams as FrameLayout.LayoutParams
        debugImageParams.gravity = Gravity.TOP or Gravity.START
        if (isPortrait && previewWidth > 0 && previewHeight > 0) {
            debugImageParams.width = previewHeight
            debugImageParams.height = previewWidth
            debugImageParams.leftMargin = (previewWidth - previewHeight) / 2
            debugImageParams.topMargin =
                previousTopMargin + (previewHeight - previewWidth) / 2
        } else {
            debugImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            debugImageParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            debugImageParams.leftMargin = 0
            debugImageParams.topMargin = previousTopMargin
        }
        debugPreviewImage.layoutParams = debugImageParams
        // View rotation pivots on the view's centre by default, which is why the box above is
        // centred on the preview.
        binding.debugPreviewImage.rotation = displayRotation.toFloat()
    }

    fun bindCameraUseCases() {
        // This can be reached before startCamera's listener has assigned the provider or the use
        // cases.
        if (!::cameraProvider.isInitialized || !::imageCapture.isInitialized) return
        // viewPort is null until the preview view has a size. A PreviewLayoutListener is then
        // attached and nothing is bound yet.
        val crop = binding.previewView.viewPort ?: return binding.previewView.addOnLayoutChangeListener(PreviewLayoutListener(this))
        val useCaseGroup = UseCaseGroup.Builder().apply {
            addUseCase(preview)
            addUseCase(imageCapture)
            addUseCase(imageAnalysis)
            // A shared viewport gives preview, capture and analysis the same field of view, so a
            // capture's cropRect matches what the preview showed.
            setViewPort(crop)
        }.build()
        // If binding fails, a toast is shown instead of crashing, and camera stays null.
        runCatching {
            camera = cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                useCaseGroup
            )
        }.onFailure {
            Toast.makeText(this, R.string.error_camera_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Crops and rotates a captured frame and writes it as JPEG into the cache directory.
     */
    fun saveImage(image: ImageProxy, fileName: String): File {
        // The crop rect and the rotation are copied before close, because the ImageProxy must not
        // be used after it is closed.
        val bitmap = image.toBitmap()
        val cropRect = Rect(image.cropRect)
        val rotationDegrees = image.imageInfo.rotationDegrees
        image.close()
        // Each edge is clamped inside the bitmap. Example: a 4000x3000 bitmap with crop (-10, 0,
        // 4010, 3000) becomes (0, 0, 4000, 3000), which is the full frame, so no crop is made.
        val safeCrop = Rect(
            cropRect.left.coerceIn(0, bitmap.width - 1),
            cropRect.top.coerceIn(0, bitmap.height - 1),
            cropRect.right.coerceIn(1, bitmap.width),
            cropRect.bottom.coerceIn(1, bitmap.height)
        )
        // Only crop when the crop rect is valid and differs from the full frame
        val cropped = if (safeCrop.width() > 0 && safeCrop.height() > 0 &&
            (safeCrop.left != 0 || safeCrop.top != 0 ||
                safeCrop.right != bitmap.width || safeCrop.bottom != bitmap.height)
        ) {
            val result = Bitmap.createBitmap(
                bitmap,
                safeCrop.left,
                safeCrop.top,
                safeCrop.width(),
                safeCrop.height()
            )
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap came back.
            if (result != bitmap) {
                bitmap.recycle()
            }
            result
        } else {
            bitmap
        }
        // Kotlin's % keeps the sign, so -90 % 360 is -90; adding 360 turns it into 270.
        var normalizedRotation = rotationDegrees % 360
        if (normalizedRotation < 0) {
            normalizedRotation += 360
        }
        val rotated = if (normalizedRotation == 0) {
            cropped
        } else {
            val matrix = Matrix()
            matrix.postRotate(normalizedRotation.toFloat())
            // filter = true smooths the rotated pixels. A quarter turn swaps the width and the
            // height.
            Bitmap.createBitmap(cropped, 0, 0, cropped.width, cropped.height, matrix, true)
        }
        if (rotated != cropped) {
            cropped.recycle()
        }
        val file = File(cacheDir, fileName)
        // use closes the stream even if compress throws. JPEG quality is 95 out of 100.
        FileOutputStream(file).use { outputStream ->
            rotated.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
        }
        // Only the file is kept. The bitmap is recycled right after writing, and the caller gets
        // the File.
        rotated.recycle()
        return file
    }

    fun returnResult(resultType: String, uri: Uri, displayName: String?) {
        // Gallery and camera results can both arrive; only the first one sets the result.
        if (resultDelivered) {
            return
        }
        resultDelivered = true
        // The read-grant flag lets the caller open a content URI coming from the picker.
        setResult(
            RESULT_OK,
            Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("task_capture_result_type", resultType)
                .putExtra("task_capture_display_name", displayName)
        )
        finish()
    }

    fun showToast(message: String, duration: Int) {
        // The previous toast is cancelled, so quick messages replace each other instead of
        // queueing.
        currentToast?.cancel()
        currentToast = Toast.makeText(this, message, duration).also { it.show() }
    }

    /**
     * Starts the camera. This should be called after checking permissions.
     */
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so touching views here is allowed. It relies on
        // onCreate having set executor and analysisHandler, which are dereferenced with !!.
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(binding.previewView.surfaceProvider)
                }
                imageCapture = ImageCapture.Builder().build()
                imageAnalysis = ImageAnalysis.Builder().build()
                imageAnalysis.setAnalyzer(executor!!, analysisHandler!!)
                bindCameraUseCases()
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
