package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.camera.view.PreviewView;
import androidx.core.content.FileProvider;

import com.valrirel.R;
import com.valrirel.ShareLinkActivity;
import com.valrirel.TaskCaptureActivity;
import com.valrirel.UploadLinkActivity;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One Runnable type covers several deferred actions. kind picks the action and fixes how target
 * and argument are cast, so a mismatched pair fails with ClassCastException inside run().
 */
public final class CaptureTaskRunnable implements Runnable {

    // Selects which deferred action run() performs
    public final byte kind;

    public final Object target;

    public final Object argument;

    public CaptureTaskRunnable(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AndroidContexts) this.target).applyTypeface((Typeface) this.argument);
                break;
            case 1:
                EventSource eventSource = (EventSource) this.target;
                ((ValueConsumer) ((AtomicReference) this.argument).get()).accept(new SourceEvent(eventSource));
                break;
            case 2:
                ((ListenerRegistry) this.target).listeners.remove((RegisteredListener) this.argument);
                break;
            // The failure is reposted to the UI thread as kind 7, because that branch changes
            // views.
            case 3:
                CaptureCallback captureCallback = (CaptureCallback) this.target;
                CaptureException captureException = (CaptureException) this.argument;
                final Activity activity = (TaskCaptureActivity) captureCallback.handler.owner;
                activity.runOnUiThread(new CaptureTaskRunnable(activity, captureException, (byte) 7));
                break;
            // Saves the captured image. On success, the file is exposed through a FileProvider URI
            // and CaptureResultRunnable kind 3 runs on the UI thread.
            case 4:
                CaptureCallback saveCallback = (CaptureCallback) this.target;
                CapturedImage capturedImage = (CapturedImage) this.argument;
                CameraCallback saveHandler = saveCallback.handler;
                Objects.requireNonNull(capturedImage);
                TaskCaptureActivity saveActivity = (TaskCaptureActivity) saveHandler.owner;
                String label = (String) saveHandler.label;
                Object saveResult;
                // Any Throwable from saving becomes a failure result, so the check below always
                // runs and nothing escapes run().
                try {
                    int saveState = TaskCaptureActivity.INITIAL_STATE;
                    saveResult = saveActivity.saveImageToFile(capturedImage, label);
                } catch (Throwable saveFailure) {
                    saveResult = new Failure2(saveFailure);
                }
                Throwable saveError = Results.exceptionOrNull(saveResult);
                if (saveError == null) {
                    File file = (File) saveResult;
                    // The authority is the package name plus ".fileprovider". It must match a
                    // declared provider, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(saveActivity, saveActivity.getPackageName() + ".fileprovider", file);
                    saveActivity.runOnUiThread(new CaptureResultRunnable(saveActivity, uri, label, file, (byte) 3));
                } else {
                    // The image is closed here only on failure. The success path does not close
                    // it.
                    capturedImage.close();
                    saveActivity.runOnUiThread(new CaptureTaskRunnable(saveActivity, saveError, (byte) 8));
                }
                break;
            // Handles a scanned string. The checks run in order: share link, upload link, task
            // link, then raw task payload. The first match wins.
            case 5:
                TaskCaptureActivity scanActivity = (TaskCaptureActivity) this.target;
                LazyValue lazyState = scanActivity.lazyState;
                String scanned = (String) this.argument;
                int scanState = TaskCaptureActivity.INITIAL_STATE;
                // Once an activity has been launched from a scan, later scans are ignored.
                if (scanActivity.resultDelivered) {
                    break;
                } else {
                    String shareLink = LinkParser.validateHostUrl(scanned, LinkParser.currentHost());
                    if (shareLink != null) {
                        scanActivity.resultDelivered = true;
                        scanActivity.startActivity(new Intent(scanActivity, (Class<?>) ShareLinkActivity.class).setData(Uri.parse(shareLink)));
                        scanActivity.finish();
                        break;
                    } else {
                        String uploadLink = LinkParser.validateHostUrlAlt(scanned, LinkParser.currentHost());
                        if (uploadLink != null) {
                            scanActivity.resultDelivered = true;
                            scanActivity.startActivity(new Intent(scanActivity, (Class<?>) UploadLinkActivity.class).setData(Uri.parse(uploadLink)));
                            scanActivity.finish();
                            break;
                        } else {
                            String taskLink = LinkParser.extractTaskLink(scanned);
                            if (taskLink != null) {
                                // torchEnabled is set just before a request launches, so further
                                // task scans are dropped while it is true.
                                if (scanActivity.torchEnabled) {
                                    break;
                                } else {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    // Throttle scan handling to once per 2.5 seconds
                                    if (elapsedRealtime - scanActivity.lastCaptureTime > 2500) {
                                        // lastCaptureTime moves only when the window has passed. A
                                        // scan 1000 ms after the last accepted one is dropped; one
                                        // 2600 ms after is handled.
                                        scanActivity.lastCaptureTime = elapsedRealtime;
                                        // When the profileFlow state is true, no request is sent
                                        // and an offline toast is shown. torchEnabled stays false,
                                        // so a later scan can retry.
                                        if (((Boolean) ((FileSearchViewModel) lazyState.getValue()).profileFlow.state.current()).booleanValue()) {
                                            String string = scanActivity.getString(R.string.error_task_link_offline);
                                            scanActivity.showToast(string, 0);
                                            break;
                                        } else {
                                            scanActivity.torchEnabled = true;
                                            FileSearchViewModel fileSearchViewModel = (FileSearchViewModel) lazyState.getValue();
                                            TaskRequestCallback linkCallback = new TaskRequestCallback(scanActivity, taskLink, (byte) 0);
                                            fileSearchViewModel.getClass();
                                            // Kind 0 on both TaskRequestCallback and
                                            // CancellableCall marks a task link. The raw payload
                                            // path uses kind 1.
                                            CoroutineLauncher.launch(ViewModelScopes.scopeOf(fileSearchViewModel), fileSearchViewModel.scope, new CancellableCall(fileSearchViewModel, linkCallback, taskLink, null, (byte) 0), 2);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                String normalized = StringUtils.trim(StringUtils.trimStart(StringUtils.trim(scanned).toString(), '\ufeff')).toString();
                                String taskJson;
                                // Accept either an "XCTSK:" payload or a bare JSON object
                                if (StringComparisonsKt.startsWith(normalized, "XCTSK:", true)) {
                                    // The prefix match ignores case, but the prefix is rewritten
                                    // in upper case: "xctsk:abc" becomes "XCTSK:abc".
                                    taskJson = "XCTSK:".concat(normalized.substring(6));
                                } else if (StringComparisonsKt.startsWith(normalized, "{", false) && StringComparisonsKt.endsWith(normalized, "}", false)) {
                                    // A bare object must both start with "{" and end with "}". For
                                    // example, "{abc" is rejected.
                                    taskJson = "XCTSK:".concat(normalized);
                                } else {
                                    taskJson = null;
                                }
                                // Non-task scans share the 2500 ms window, so the error toast
                                // shows at most once per window.
                                if (taskJson == null) {
                                    long elapsedRealtime2 = SystemClock.elapsedRealtime();
                                    if (elapsedRealtime2 - scanActivity.lastCaptureTime > 2500) {
                                        scanActivity.lastCaptureTime = elapsedRealtime2;
                                        String string2 = scanActivity.getString(R.string.error_not_task_qr);
                                        scanActivity.showToast(string2, 0);
                                        break;
                                    } else {
                                        break;
                                    }
                                } else if (scanActivity.torchEnabled) {
                                    break;
                                } else {
                                    long elapsedRealtime3 = SystemClock.elapsedRealtime();
                                    if (elapsedRealtime3 - scanActivity.lastCaptureTime > 2500) {
                                        scanActivity.lastCaptureTime = elapsedRealtime3;
                                        // Mirrors the task-link branch, using kind 1 and its own
                                        // offline message.
                                        if (!((Boolean) ((FileSearchViewModel) lazyState.getValue()).profileFlow.state.current()).booleanValue()) {
                                            scanActivity.torchEnabled = true;
                                            FileSearchViewModel fileSearchViewModel2 = (FileSearchViewModel) lazyState.getValue();
                                            TaskRequestCallback jsonCallback = new TaskRequestCallback(scanActivity, taskJson, (byte) 1);
                                            fileSearchViewModel2.getClass();
                                            CoroutineLauncher.launch(ViewModelScopes.scopeOf(fileSearchViewModel2), fileSearchViewModel2.scope, new CancellableCall(fileSearchViewModel2, jsonCallback, taskJson, null, (byte) 1), 2);
                                            break;
                                        } else {
                                            String string3 = scanActivity.getString(R.string.error_task_qr_offline);
                                            scanActivity.showToast(string3, 0);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            case 6:
                // Runs after the camera provider future completes. It builds the preview,
                // still-capture and analysis use cases, then binds them.
                TaskCaptureActivity cameraActivity = (TaskCaptureActivity) this.target;
                ChainedFuture providerFuture = (ChainedFuture) this.argument;
                int cameraState = TaskCaptureActivity.INITIAL_STATE;
                ContextKey2 defaultAspect = ContextKey2.DEFAULT;
                try {
                    // get() throws if the future failed. The catch below turns any Exception into
                    // a long toast.
                    Object provider = providerFuture.get();
                    provider.getClass();
                    cameraActivity.cameraProvider = (ImageCaptureBuilder) provider;
                    UseCaseBuilder previewBuilder = new UseCaseBuilder((byte) 2);
                    PreviewConfig previewConfig = new PreviewConfig(ConfigBundle.copyOf(previewBuilder.config));
                    OutputConfigOptions.checkConfig(previewConfig);
                    VideoCaptureUseCase previewUseCase = new VideoCaptureUseCase(previewConfig);
                    previewUseCase.providerExecutor = VideoCaptureUseCase.DEFAULT_EXECUTOR;
                    cameraActivity.preview = previewUseCase;
                    UseCaseBuilder captureBuilder = new UseCaseBuilder((byte) 1);
                    MutableConfig captureConfig = captureBuilder.config;
                    captureConfig.insert(CaptureOptions.CAPTURE_MODE, 1);
                    captureConfig.insert(CaptureOptions.FLASH_MODE, 2);
                    ResolutionStrategy highest = ResolutionStrategy.HIGHEST;
                    ResolutionSelector captureSelector = new ResolutionSelector(defaultAspect, highest);
                    ConfigOption resolutionOption = OutputConfigOptions.RESOLUTION_SELECTOR;
                    captureConfig.insert(resolutionOption, captureSelector);
                    int retryCount = cameraActivity.retryCount;
                    ConfigOption rotationOption = OutputConfigOptions.TARGET_ROTATION;
                    // Capture and analysis both take their target rotation from retryCount, so
                    // they use the same rotation.
                    captureConfig.insert(rotationOption, retryCount);
                    cameraActivity.imageCapture = captureBuilder.build();
                    MutableConfig analysisConfig = new UseCaseBuilder((byte) 0).config;
                    analysisConfig.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, 0);
                    // Analysis asks for 2560x1440, while still capture asks for the highest
                    // resolution with the same default aspect.
                    ResolutionStrategy analysisStrategy = new ResolutionStrategy(new Size(2560, 1440));
                    analysisConfig.insert(resolutionOption, new ResolutionSelector(defaultAspect, analysisStrategy));
                    analysisConfig.insert(rotationOption, cameraActivity.retryCount);
                    AnalysisConfig analysis = new AnalysisConfig(ConfigBundle.copyOf(analysisConfig));
                    OutputConfigOptions.checkConfig(analysis);
                    FrameAnalysis frameAnalysis = cameraActivity.imageAnalysis = new FrameAnalysis(analysis);
                    ExecutorService executorService = cameraActivity.executor;
                    // Executor, analyzer, preview and binding must already be set. An unset one
                    // ends in a throw, which the catch below reports as camera unavailable.
                    if (executorService == null) {
                        Intrinsics.throwUninitialized("cameraExecutor");
                        throw null;
                    }
                    CameraCallback analyzer = cameraActivity.analysisHandler;
                    if (analyzer == null) {
                        Intrinsics.throwUninitialized("qrAnalyzer");
                        throw null;
                    }
                    frameAnalysis.setAnalyzer(executorService, analyzer);
                    VideoCaptureUseCase boundPreview = cameraActivity.preview;
                    if (boundPreview == null) {
                        Intrinsics.throwUninitialized("preview");
                        throw null;
                    }
                    ActivityLoginBinding binding = cameraActivity.viewBinding;
                    if (binding == null) {
                        Intrinsics.throwUninitialized("binding");
                        throw null;
                    }
                    boundPreview.setSurfaceProvider(((PreviewView) binding.previewView).getSurfaceProvider());
                    ActivityLoginBinding binding2 = cameraActivity.viewBinding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitialized("binding");
                        throw null;
                    }
                    ((PreviewView) binding2.previewView).setOnTouchListener(new PreviewTouchListener(cameraActivity, (byte) 1));
                    ActivityLoginBinding binding3 = cameraActivity.viewBinding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitialized("binding");
                        throw null;
                    }
                    View previewView = (PreviewView) binding3.previewView;
                    // Binding waits for layout. If the preview is not laid out yet or a layout is
                    // pending, a listener binds later; otherwise binding happens now.
                    if (!previewView.isLaidOut() || previewView.isLayoutRequested()) {
                        previewView.addOnLayoutChangeListener(new PreviewLayoutListener(cameraActivity));
                    } else {
                        cameraActivity.bindCameraUseCases();
                    }
                } catch (Exception unused) {
                    Toast.makeText(cameraActivity, R.string.error_camera_unavailable, 1).show();
                }
                break;
            case 7:
                final TaskCaptureActivity captureActivity = (TaskCaptureActivity) this.target;
                final CaptureException captureFailure = (CaptureException) this.argument;
                // Clears cameraBound and re-enables the capture button so the user can retry.
                captureActivity.cameraBound = false;
                ActivityLoginBinding captureBinding = captureActivity.viewBinding;
                if (captureBinding == null) {
                    Intrinsics.throwUninitialized("binding");
                    throw null;
                }
                ((ImageButton) captureBinding.captureButton).setEnabled(true);
                String message = captureFailure.getMessage();
                // Falls back to the name "CaptureException" when the exception has no message.
                if (message == null) {
                    message = CaptureException.class.getSimpleName();
                }
                Toast.makeText(captureActivity, captureActivity.getString(R.string.error_capture_failed, message), 1).show();
                break;
            case 8:
                final TaskCaptureActivity failedActivity = (TaskCaptureActivity) this.target;
                final Throwable failure = (Throwable) this.argument;
                failedActivity.cameraBound = false;
                ActivityLoginBinding failedBinding = failedActivity.viewBinding;
                if (failedBinding == null) {
                    Intrinsics.throwUninitialized("binding");
                    throw null;
                }
                ((ImageButton) failedBinding.captureButton).setEnabled(true);
                String message2 = failure.getMessage();
                if (message2 == null) {
                    // Uses the failure's simple class name when it has no message; an IOException
                    // without text shows "IOException".
                    message2 = failure.getClass().getSimpleName();
                }
                Toast.makeText(failedActivity, failedActivity.getString(R.string.error_capture_failed, message2), 1).show();
                break;
            case 9:
                // Fields are cleared only if request is still the active one, so a newer request
                // that replaced it stays in place.
                RequestTracker tracker = (RequestTracker) this.target;
                ScheduledRequest request = (ScheduledRequest) this.argument;
                ScheduledRequest activeRequest = tracker.activeRequest;
                if (activeRequest != null && activeRequest == request) {
                    tracker.activeRequest = null;
                    tracker.activeCallback = null;
                }
                AwaitFlow awaitFlow = tracker.awaitFlow;
                // awaitFlow is cancelled and dropped whichever request finished.
                if (awaitFlow != null) {
                    awaitFlow.cancel();
                    tracker.awaitFlow = null;
                    break;
                }
                break;
            default:
                // Runs target and always releases the latch in finally, so a waiter is freed even
                // when run throws.
                Runnable runnable = (Runnable) this.target;
                CompletionLatch latch = (CompletionLatch) this.argument;
                try {
                    runnable.run();
                    break;
                } finally {
                    latch.release();
                }
        }
    }
}
