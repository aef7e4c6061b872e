/*
 * Session-error listener that, depending on the type byte, resets one use case or forwards the
 * error. Modes 0, 1 and 3 rebuild the pipeline of an analysis, capture or preview use case, but
 * only while it is bound to a camera, then push the new session config and notify a reset. Mode 2
 * refreshes a metering config and, if the camera reports metering attached, reapplies it on the
 * camera's executor. Any other mode passes the error to each listener of a group in list order,
 * and that is the only mode that reads the response argument.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public final class ListenerDispatcher implements SessionErrorListener {
    public final byte type;
    public final Object target;

    public ListenerDispatcher(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onError(CaptureSessionConfig response) {
        byte mode = this.type;
        Object target = this.target;
        switch (mode) {
            case 0: {
                AnalysisUseCase analysis = (AnalysisUseCase) target;
                if (analysis.getCamera() != null) {
                    // Teardown and rebuild change use-case state, so this path asserts the main
                    // thread first.
                    MainThreadUtil.checkMainThread();
                    // The old request and the deferred surface are closed and their fields set to
                    // null before the rebuild, so the fields never point at released objects.
                    SessionCloser requestManager = analysis.closeableRequest;
                    if (requestManager != null) {
                        requestManager.close();
                        analysis.closeableRequest = null;
                    }
                    SurfaceHandle deferredSurface = analysis.deferredSurface;
                    if (deferredSurface != null) {
                        deferredSurface.release();
                        analysis.deferredSurface = null;
                    }
                    analysis.imageProcessor.clear();
                    analysis.releaseResources();
                    Object[] built = new Object[1];
                    AnalysisConfig config = (AnalysisConfig) analysis.currentConfig;
                    StreamSettings settings = analysis.streamSettings;
                    settings.getClass();
                    // The new builder is kept in analysisConfigBuilder, and its built config
                    // reaches updateSessionConfigs as an unmodifiable one-item list.
                    built[0] = (analysis.analysisConfigBuilder = analysis.createAnalysisPipeline(config, settings)).build();
                    ArrayList sessionConfigs = new ArrayList(1);
                    Object sessionConfig = built[0];
                    Objects.requireNonNull(sessionConfig);
                    sessionConfigs.add(sessionConfig);
                    analysis.updateSessionConfigs(Collections.unmodifiableList(sessionConfigs));
                    analysis.notifyReset();
                    return;
                }
                return;
            }
            case 1: {
                CaptureUseCase capture = (CaptureUseCase) target;
                if (capture.getCamera() != null) {
                    CaptureManager captureManager = capture.captureManager;
                    captureManager.getClass();
                    MainThreadUtil.checkMainThread();
                    // The manager stays paused across the rebuild and is unpaused just before
                    // issueNextRequest at the end.
                    captureManager.paused = true;
                    CaptureRequestTracker tracker = captureManager.activeRequest;
                    if (tracker != null) {
                        MainThreadUtil.checkMainThread();
                        // An unfinished in-flight request is aborted and queued again. Its pending
                        // future is cancelled, the error callback gets the retry exception, the
                        // completion callback completes with null, and the same request goes back
                        // to the queue.
                        if (!tracker.captureFuture.future.isDone()) {
                            CaptureException captureException = new CaptureException("The request is aborted silently and retried.", null);
                            MainThreadUtil.checkMainThread();
                            tracker.aborted = true;
                            ChainedFuture chainedFuture = tracker.pendingFuture;
                            Objects.requireNonNull(chainedFuture);
                            chainedFuture.cancel(true);
                            tracker.errorCallback.fail(captureException);
                            tracker.completionCallback.complete(null);
                            tracker.requestQueue.retryRequest(tracker.request);
                        }
                    }
                    // The pipeline is cleared before a new one is built for the current camera id.
                    capture.clearPipeline(true);
                    Object[] built = new Object[1];
                    String cameraId = capture.getCameraId();
                    CaptureConfig captureConfig = (CaptureConfig) capture.currentConfig;
                    StreamSettings settings = capture.streamSettings;
                    settings.getClass();
                    built[0] = (capture.captureConfigBuilder = capture.createCapturePipeline(cameraId, captureConfig, settings)).build();
                    ArrayList sessionConfigs = new ArrayList(1);
                    Object sessionConfig = built[0];
                    Objects.requireNonNull(sessionConfig);
                    sessionConfigs.add(sessionConfig);
                    capture.updateSessionConfigs(Collections.unmodifiableList(sessionConfigs));
                    capture.notifyReset();
                    CaptureManager resumedManager = capture.captureManager;
                    resumedManager.getClass();
                    MainThreadUtil.checkMainThread();
                    resumedManager.paused = false;
                    resumedManager.issueNextRequest();
                    return;
                }
                return;
            }
            case 2: {
                ActivitySendEmailBinding scope = (ActivitySendEmailBinding) target;
                // Refreshes the scope's config before checking whether metering needs reapplying.
                scope.first = scope.createConfig();
                CameraControlTask controlTask = (CameraControlTask) scope.fourth;
                if (controlTask != null) {
                    CameraInstance camera = controlTask.camera;
                    boolean attached = false;
                    try {
                        // Blocks the calling thread on a future to learn whether metering is
                        // attached; interruption or failure becomes a RuntimeException.
                        attached = ((Boolean) FutureAdapter.getFuture(new CameraControlTask(camera, (byte) 0)).future.get()).booleanValue();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new RuntimeException("Unable to check if MeteringRepeating is attached.", e);
                    }
                    if (attached) {
                        ActivitySendEmailBinding bindScope = camera.meteringSession;
                        CaptureSessionConfig sessionConfig = (CaptureSessionConfig) bindScope.first;
                        MeteringConfig meteringConfig = (MeteringConfig) bindScope.second;
                        String sessionId = CameraInstance.createSessionId(bindScope);
                        List usages = Collections.singletonList(SurfaceUsage.METERING_REPEATING);
                        // Applies the camera's own metering session config on its executor, tagged
                        // with a new session id and the METERING_REPEATING usage.
                        camera.executor.execute(new SessionUpdateTask(camera, sessionId, sessionConfig, meteringConfig, null, usages, (byte) 0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                PreviewUseCase preview = (PreviewUseCase) target;
                // As in the other use-case modes, an unbound preview is ignored.
                if (preview.getCamera() != null) {
                    preview.rebuildPipeline((PreviewConfig) preview.currentConfig, preview.streamSettings);
                    preview.notifyReset();
                    return;
                }
                return;
            }
            default: {
                ErrorListenerGroup group = (ErrorListenerGroup) target;
                ArrayList listeners = group.listeners;
                int size = listeners.size();
                // The size is read once, so listeners added during dispatch are not called this
                // time.
                for (int i = 0; i < size; i++) {
                    ((SessionErrorListener) listeners.get(i)).onError(response);
                }
                return;
            }
        }
    }
}
