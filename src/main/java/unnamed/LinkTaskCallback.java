/*
 * Completes a task request started from a link or QR code. An ApiSuccess carries the task to show.
 * Otherwise the value's ApiFailure error becomes a toast, and then the screen either closes or
 * returns to capture.
 */
package unnamed;

import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives a task made from a link or a QR code: the task is kept and previewed. On failure the
 * error is shown, then the screen closes, or, when the link came from the capture screen, the
 * capture screen opens again for another try.
 */
public final class LinkTaskCallback implements Function1<Object, Unit> {
    public final TaskRecognitionActivity activity;
    public final boolean fromCapture;

    public LinkTaskCallback(TaskRecognitionActivity activity, boolean fromCapture) {
        this.activity = activity;
        this.fromCapture = fromCapture;
    }

    @Override
    public final Unit invoke(Object value) {
        TaskRecognitionActivity screen = this.activity;
        if (value instanceof ApiSuccess) {
            SelectedFile task = (SelectedFile) ((ApiSuccess) value).value;
            // Stored on the screen before the preview is drawn, so the screen holds the same task
            // the preview displays.
            screen.selectedFile = task;
            screen.showPreview(task);
            return Unit.INSTANCE;
        }
        screen.showToast(ApiErrors.errorMessage(((ApiFailure) value).error));
        if (this.fromCapture) {
            screen.launchTaskCapture();
        } else {
            screen.finish();
        }
        return Unit.INSTANCE;
    }
}
