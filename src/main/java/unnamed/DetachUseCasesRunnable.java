/*
 * Runs one of two camera-controller jobs picked by a mode byte: mode 0 removes the given use cases
 * from the controller's combiner, then either refreshes the session or, when none remain, drives
 * the close sequence by state code; any other mode applies the use cases and then finishes the
 * session state. The controller and list are captured at construction and read only when run
 * executes.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DetachUseCasesRunnable implements Runnable {
    /**
     * 0 selects the detach job; every other value selects the apply job.
     */
    public final byte mode;
    public final Camera2Controller controller;
    public final ArrayList useCases;

    public DetachUseCasesRunnable(Camera2Controller controller, ArrayList useCases, byte mode) {
        this.mode = mode;
        this.controller = controller;
        this.useCases = useCases;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0: {
        Camera2Controller controller = this.controller;

        ArrayList detached = new ArrayList();
        boolean videoDetached = false;

        // Only entries whose name the combiner still holds are removed, so repeated or
        // already-detached entries are skipped and not logged.
        for (Object useCase : this.useCases) {
            UseCaseInfo info = (UseCaseInfo) useCase;
            if (controller.flowCombiner.contains(info.name)) {
                ((LinkedHashMap) controller.flowCombiner.useCaseMap).remove(info.name);
                detached.add(info.name);
                // Tracks whether any removed entry was a VideoCaptureUseCase, so the video output
                // is cleared once after the loop.
                if (info.type == VideoCaptureUseCase.class) {
                    videoDetached = true;
                }
            }
        }

        // Nothing was removed, so session and camera state stay untouched.
        if (detached.isEmpty()) return;

        controller.log("Use cases [" + TextUtils.join(", ", detached) + "] now DETACHED for camera", null);
        if (videoDetached) {
            controller.sessionState.videoHolder.output = null;
        }

        // Runs before both branches below, whether or not any use case stays bound.
        controller.releaseResources();

        // With no bound use cases left, repeating is switched off instead of refreshing the
        // session.
        if (controller.flowCombiner.getBound().isEmpty()) {
            controller.sessionState.repeatHolder.repeating = false;
        } else {
            controller.refreshSession();
        }

        if (controller.flowCombiner.getAll().isEmpty()) {
            // No use cases left: close the camera
            controller.sessionState.finishSession();
            controller.commitSession();
            controller.sessionState.setActive(false);
            controller.closeToken = controller.createCloseToken();
            controller.log("Closing camera.", null);

            int state = controller.cameraState;
            boolean shouldReleaseCapture = false;

            // The raw state is mapped through Strings.stateCode; codes outside 3 and 5 to 9 only
            // log that close was ignored.
            switch (Strings.stateCode(state)) {
                case 3:
                    GeneralUtils.requireArgument(
                        null,
                        controller.preview != null ? false : true
                    );
                    controller.setState(3);
                    break;
                case 5:
                case 6:
                case 7:
                    // A capture is released when the state callback reports completion, or when a
                    // pending capture exists whose closed flag is still false; the pending value
                    // is read before release is called.
                    if (controller.stateCallback.isComplete()) {
                        shouldReleaseCapture = true;
                    } else {
                        ToolbarBinding pending = (ToolbarBinding) controller.pendingCapture.value;
                        shouldReleaseCapture = pending != null && !((AtomicBoolean) pending.closed).get();
                    }
                    controller.pendingCapture.release();
                    // Example: from code 6 with a complete callback, state becomes 5 and
                    // releaseTransients runs after the pendingSessions check.
                    controller.setState(5);
                    if (shouldReleaseCapture) {
                        // Perform final cleanup
                        GeneralUtils.requireArgument(
                            null,
                            controller.pendingSessions.isEmpty()
                        );
                        controller.releaseTransients();
                    }
                    break;
                case 8:
                case 9:
                    // Codes 8 and 9 set state 5 and finish closing directly, with no capture
                    // check.
                    controller.setState(5);
                    controller.finishClose();
                    break;
                default:
                    controller.log("close() ignored due to being in state: ".concat(Strings.stateName(controller.cameraState)), null);
            }
        } else {
            // Use cases remain attached
            controller.stopRepeating();
            controller.commitSession();
            int state = controller.cameraState;
            // Only state 9 triggers a reopen; other states keep the committed session as is.
            if (state == 9) {
                controller.reopen();
            }
        }
        return;
            }
            default: {
        Camera2Controller controller = this.controller;

        CameraSessionState state = controller.sessionState;

        // The finally block calls finishSession even when applyUseCases throws, so the session
        // state is closed out either way.
        try {
            controller.applyUseCases(this.useCases);
        } finally {
            state.finishSession();
        }
            }
        }
    }
}
