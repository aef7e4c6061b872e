/*
 * Adapts a result callback to one of three actions chosen by the type byte given at construction.
 * Mode 0 pushes a new rotation to each registered output. Mode 1 signals that a surface may be
 * released. Any other mode completes a completer with the surface result.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class ConsumerAdapter implements ResultConsumer {
    public final byte type;
    public final Object target;

    public ConsumerAdapter(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object state) {
        byte mode = this.type;
        Object target = this.target;
        switch (mode) {
            case 0: {
                Map targets = (Map) target;
                RotationState rotation = (RotationState) state;
                for (Map.Entry entry : (Set<Map.Entry>) targets.entrySet()) {
                    // Rotation relative to each output: device 90 with offset 180 gives -90, and a
                    // mirrored output flips this to 90 before normalizeRotation.
                    int value = rotation.rotationDegrees - ((OutputConfig) entry.getKey()).rotationOffset;
                    if (((OutputConfig) entry.getKey()).mirrored) {
                        value = -value;
                    }
                    int normalized = DocumentResolver.normalizeRotation(value);
                    RotationTarget rotationTarget = (RotationTarget) entry.getValue();
                    // Each update is posted to the main thread rather than applied on the caller's
                    // thread.
                    MainThreadUtil.runOnMain(new RotationUpdateTask(rotationTarget, normalized, -1));
                }
                return;
            }
            case 1: {
                SurfaceReleaseCallback releaseCallback = (SurfaceReleaseCallback) target;
                SurfaceResult surfaceResult = (SurfaceResult) state;
                AndroidContexts.log("SurfaceViewImpl", "Safe to release surface.");
                // The release callback is optional; with null, only the log line remains.
                if (releaseCallback != null) {
                    releaseCallback.onReleased();
                    return;
                }
                return;
            }
            default: {
                ((ResultCompleter) target).complete((SurfaceResult) state);
                return;
            }
        }
    }
}
