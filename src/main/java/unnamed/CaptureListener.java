package unnamed;

/**
 * Every hook is empty, so subclasses override only the events they need.
 */
public abstract class CaptureListener {
    public void onStarted(int i) {
    }

    public void onCaptureStarted(int i, ImageMetadata imageMetadata) {
    }

    public void onCaptureCompleted(int i, ContextKey2 contextKey2) {
    }

    public void onStopped(int i) {
    }
}
