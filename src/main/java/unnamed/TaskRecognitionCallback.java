/*
 * Dispatches the results of the task screen's requests on one kind byte, fixed per instance, so
 * each request site builds its own callback. Every branch works on the activity's own state or
 * methods, and the callback always returns Unit.
 */
package unnamed;

import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Result callbacks of TaskRecognitionActivity, chosen by kind: 0 a job was cancelled on close,
 * 1 a photo job was started, 2 the current job was looked up on start, 3 a task was made from a QR
 * code, 4 a row of the points file list was picked (the FileItem, or null for no points file),
 * 5 a draft was saved.
 */
public final class TaskRecognitionCallback implements Function1<Object, Unit> {
    public final byte kind;
    public final TaskRecognitionActivity activity;

    public TaskRecognitionCallback(TaskRecognitionActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object value) {
        TaskRecognitionActivity screen = this.activity;
        // The cases match the kinds listed above. Any byte not listed also takes the draft branch.
        switch (this.kind) {
            case 0:
                // Whether the server took the cancel or not, the screen is closed.
                screen.finish();
                break;
            case 1:
                // A started job is watched by the view model and shown through its status. One
                // that could not be started leaves nothing to show.
                if (value instanceof ApiFailure) {
                    // Only an ApiFailure reaches this branch. A success here does nothing, because
                    // the view model's status carries the job.
                    screen.showToast(ApiErrors.errorMessage(((ApiFailure) value).error));
                    screen.finish();
                }
                break;
            case 2:
                // With no job to resume, the screen goes on to take the task photo.
                if (!(value instanceof ApiSuccess)) {
                    screen.launchTaskCapture();
                }
                break;
            case 3:
                // A QR-made task goes to a LinkTaskCallback built with true, which receives the
                // same result value.
                new LinkTaskCallback(screen, true).invoke(value);
                break;
            case 4: {
                FileItem file = (FileItem) value;
                // A null row clears pendingCupFileId. Otherwise the picked file's remoteId is
                // kept.
                screen.pendingCupFileId = file != null ? file.remoteId : null;
                break;
            }
            default:
                // Any value that is not ApiSuccess is cast to ApiFailure for its error.
                if (value instanceof ApiSuccess) {
                    SelectedFile draft = (SelectedFile) ((ApiSuccess) value).value;
                    // The stored draft is what TaskRecognitionBackCallback later hands to its
                    // cleanup coroutine on back.
                    screen.selectedFile = draft;
                    screen.showPreview(draft);
                } else {
                    screen.showToast(ApiErrors.errorMessage(((ApiFailure) value).error));
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
