/*
 * Runs one of several small jobs on a target and an argument, chosen by kind. Kind 0 applies a
 * typeface, kinds 1 and 2 deliver an event or drop a listener, kind 6 sets up the camera on a task
 * capture screen once its provider future is ready, kind 9 clears a tracker's request state, and
 * any other kind runs a runnable and then releases a latch. Kind 6 fills the activity's provider,
 * preview, still capture and analysis fields in that order and then binds, either at once or from
 * a layout listener; every exception on that path becomes the same camera unavailable toast.
 */
package unnamed;

// Parts of CaptureTaskRunnable that copy library internals: kind 0
// (androidx.core ResourcesCompat.FontCallback's posted callback), kinds 1, 2 and 9 and the default
// kind (CameraX SurfaceOutput close request, listener removal, request tracker, latch-released run),
// and kind 6, the camera start written on inlined CameraX use-case builders and config options. The
// app starts the camera in TaskCaptureActivity.startCamera with the public builders; this copy stays
// out of the build (pom.xml excludes, with the libraries named).
final class CaptureTaskRunnableLibraryCopies implements Runnable {
    /**
     * Selects the branch of run; each branch casts target and argument to the types it expects, so
     * a mismatch throws ClassCastException.
     */
    final byte kind = 0;
    final Object target = null;
    final Object argument = null;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AndroidContexts) this.target).applyTypeface((Typeface) this.argument);
                break;
            case 1:
                // The consumer is read from the AtomicReference when this runs, not when the job
                // was made, so a consumer swapped in meanwhile receives the event.
                EventSource eventSource = (EventSource) this.target;
                ((ValueConsumer) ((AtomicReference) this.argument).get()).accept(new SourceEvent(eventSource));
                break;
            case 2:
                ((ListenerRegistry) this.target).listeners.remove((RegisteredListener) this.argument);
                break;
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
                    // getClass() on a null provider throws NullPointerException, which the catch
                    // below reports with the toast.
                    provider.getClass();
                    // The provider is stored on the activity before any use case is built, so it
                    // stays set even if a later step throws.
                    cameraActivity.cameraProvider = (ImageCaptureBuilder) provider;
                    UseCaseBuilder previewBuilder = new UseCaseBuilder((byte) 2);
                    PreviewConfig previewConfig = new PreviewConfig(ConfigBundle.copyOf(previewBuilder.config));
                    OutputConfigOptions.checkConfig(previewConfig);
                    VideoCaptureUseCase previewUseCase = new VideoCaptureUseCase(previewConfig);
                    // The preview gets the default provider executor; nothing in this branch
                    // supplies another one.
                    previewUseCase.providerExecutor = VideoCaptureUseCase.DEFAULT_EXECUTOR;
                    // Stored here and read back below, before the surface provider is attached.
                    cameraActivity.preview = previewUseCase;
                    UseCaseBuilder captureBuilder = new UseCaseBuilder((byte) 1);
                    MutableConfig captureConfig = captureBuilder.config;
                    captureConfig.insert(CaptureOptions.CAPTURE_MODE, 1);
                    captureConfig.insert(CaptureOptions.FLASH_MODE, 2);
                    ResolutionStrategy highest = ResolutionStrategy.HIGHEST;
                    // The capture selector pairs the default aspect with the highest-resolution
                    // strategy, and the same resolution option key is reused for analysis below.
                    ResolutionSelector captureSelector = new ResolutionSelector(defaultAspect, highest);
                    ConfigOption resolutionOption = OutputConfigOptions.RESOLUTION_SELECTOR;
                    captureConfig.insert(resolutionOption, captureSelector);
                    int retryCount = cameraActivity.retryCount;
                    ConfigOption rotationOption = OutputConfigOptions.TARGET_ROTATION;
                    // Capture and analysis both take their target rotation from retryCount, so
                    // they use the same rotation.
                    captureConfig.insert(rotationOption, retryCount);
                    cameraActivity.imageCapture = captureBuilder.build();
                    // Analysis gets its own builder and config, separate from the capture config
                    // filled above.
                    MutableConfig analysisConfig = new UseCaseBuilder((byte) 0).config;
                    analysisConfig.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, 0);
                    // Analysis asks for 2560x1440, while still capture asks for the highest
                    // resolution with the same default aspect.
                    ResolutionStrategy analysisStrategy = new ResolutionStrategy(new Size(2560, 1440));
                    analysisConfig.insert(resolutionOption, new ResolutionSelector(defaultAspect, analysisStrategy));
                    analysisConfig.insert(rotationOption, cameraActivity.retryCount);
                    AnalysisConfig analysis = new AnalysisConfig(ConfigBundle.copyOf(analysisConfig));
                    OutputConfigOptions.checkConfig(analysis);
                    // The analysis use case is kept both on the activity and in a local, and the
                    // analyzer is set through the local.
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
                    // The analyzer runs on the activity's executor service.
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
                    // The preview draws into the layout's PreviewView through its surface
                    // provider.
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
                    // Any Exception from the steps above, including a failed future, ends here
                    // with a long toast and is not rethrown; the fields already set stay set.
                    Toast.makeText(cameraActivity, R.string.error_camera_unavailable, Toast.LENGTH_LONG).show();
                }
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
                    // The break inside try still runs finally, so the latch is released on a
                    // normal exit; an exception from run still propagates to the caller after the
                    // release.
                    runnable.run();
                    break;
                } finally {
                    latch.release();
                }
        }
    }
}
