/*
 * Runnable that applies an on/off flag to one of two targets chosen by the mode byte: a
 * control-state tracker or a camera instance.
 */
package unnamed;

public final class ControlTask implements Runnable {
    public final byte mode;
    public final Object target;
    public final boolean enabled;

    public ControlTask(Object target, boolean enabled, byte mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
    }

    public final void run() {
        switch (this.mode) {
            case 0: {
                ControlStateTracker tracker = (ControlStateTracker) this.target;
                boolean enabled = this.enabled;
                // Repeating a call with the same flag does nothing, so a pending submit or
                // completer is handled only on a real change.
                if (tracker.active != enabled) {
                    tracker.active = enabled;
                    if (enabled) {
                        // A submit requested while inactive is replayed once on activation, with
                        // its follow-up task run on the tracker's executor, and then the flag is
                        // cleared.
                        if (tracker.pendingSubmit) {
                            tracker.cameraControl.updateState().addListener(new StateUpdateTask(tracker, (byte) 2), tracker.executor);
                            tracker.pendingSubmit = false;
                        }
                    } else {
                        CameraControlException inactiveError = new CameraControlException("The camera control has became inactive.");
                        ResultCompleter completer = tracker.pendingCompleter;
                        // Going inactive fails the outstanding request once and drops the
                        // reference, so a later deactivation cannot fail it again.
                        if (completer != null) {
                            completer.fail(inactiveError);
                            tracker.pendingCompleter = null;
                        }
                    }
                }
                break;
            }
            default: {
                CameraInstance controller = (CameraInstance) this.target;
                // The availability flag is stored whatever the state; the device is opened only
                // when the flag is true and the state equals 4.
                controller.available = this.enabled;
                if (controller.available && controller.state == 4) {
                    controller.openDevice(false);
                }
                break;
            }
        }
    }
}
