package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mode 0 detaches the given use cases; any other mode applies them.
 */
public final class DetachUseCasesRunnable implements Runnable {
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
        Camera2Controller tw = this.controller;

        ArrayList detached = new ArrayList();
        boolean videoDetached = false;

        for (Object obj : this.useCases) {
            UseCaseInfo info = (UseCaseInfo) obj;
            // Only use cases the combiner currently holds are removed. Unknown names are skipped,
            // and if none match, the session is left untouched.
            if (tw.flowCombiner.contains(info.name)) {
                ((LinkedHashMap) tw.flowCombiner.useCaseMap).remove(info.name);
                detached.add(info.name);
                if (info.type == VideoCaptureUseCase.class) {
                    videoDetached = true;
                }
            }
        }

        if (detached.isEmpty()) return;

        tw.log("Use cases [" + TextUtils.join(", ", detached) + "] now DETACHED for camera", null);
        // The video output is cleared only when a video capture use case was among those removed.
        if (videoDetached) {
            tw.sessionState.videoHolder.output = null;
        }

        tw.releaseResources();

        // With nothing bound, repeating is switched off; otherwise the session is rebuilt for the
        // remaining use cases.
        if (tw.flowCombiner.getBound().isEmpty()) {
            tw.sessionState.repeatHolder.repeating = false;
        } else {
            tw.refreshSession();
        }

        if (tw.flowCombiner.getAll().isEmpty()) {
            // No use cases left: close the camera
            tw.sessionState.finishSession();
            tw.commitSession();
            tw.sessionState.setActive(false);
            // A fresh close token is made before the state switch decides how to close.
            tw.closeToken = tw.createCloseToken();
            tw.log("Closing camera.", null);

            int state = tw.cameraState;
            boolean shouldReleaseCapture = false;

            switch (Strings.stateCode(state)) {
                case 3:
                    GeneralUtils.requireArgument(
                        null,
                        tw.preview != null ? false : true
                    );
                    tw.setState(3);
                    break;
                case 5:
                case 6:
                case 7:
                    // In states 5 to 7, the pending capture is always released and the state moves
                    // to 5. Transients are freed only when the callback is complete or a pending
                    // binding is still open.
                    if (tw.stateCallback.isComplete()) {
                        shouldReleaseCapture = true;
                    } else {
                        ToolbarBinding pending = (ToolbarBinding) tw.pendingCapture.value;
                        shouldReleaseCapture = pending != null && !((AtomicBoolean) pending.closed).get();
                    }
                    tw.pendingCapture.release();
                    tw.setState(5);
                    if (shouldReleaseCapture) {
                        // Perform final cleanup
                        GeneralUtils.requireArgument(
                            null,
                            tw.pendingSessions.isEmpty()
                        );
                        tw.releaseTransients();
                    }
                    break;
                case 8:
                case 9:
                    tw.setState(5);
                    tw.finishClose();
                    break;
                // Any other state leaves the camera as it is and only logs.
                default:
                    tw.log("close() ignored due to being in state: ".concat(Strings.stateName(tw.cameraState)), null);
            }
        } else {
            // Use cases remain attached
            tw.stopRepeating();
            tw.commitSession();
            int state2 = tw.cameraState;
            // With use cases still attached, state 9 triggers a reopen.
            if (state2 == 9) {
                tw.reopen();
            }
        }
        return;
            }
            default: {
        Camera2Controller tw = this.controller;

        CameraSessionState state = tw.sessionState;

        try {
            tw.applyUseCases(this.useCases);
        } finally {
            // The session is finished even if applying the use cases throws.
            state.finishSession();
        }
            }
        }
    }
}
