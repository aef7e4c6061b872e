/*
 * Base capture listener whose four callbacks, each keyed by capture id, do nothing, so subclasses
 * override only the events they need.
 */
package unnamed;

public abstract class CaptureListener {
    public void onStarted(int captureId) {
    }

    public void onCaptureStarted(int captureId, ImageMetadata imageMetadata) {
    }

    public void onCaptureCompleted(int captureId, ContextKey2 contextKey2) {
    }

    public void onStopped(int captureId) {
    }
}
