/*
 * Turns the server's answer for a scanned task into the capture screen's outcome. The
 * requestPending flag is cleared first on every answer. A failure ends with a long toast, and the
 * screen stays. A success deletes its SelectedFile's file, then returns the scanned text once
 * under a result type picked by kind. The resultDelivered flag guards that one-time result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valrirel.TaskCaptureActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the server's answer for a task scanned on the task capture screen (CaptureTaskRunnable
 * kind 5): kind 0 a task link, kind 1 an "XCTSK:" payload. A task the server could build is handed
 * to the caller as the capture's result ("seeyou_link" with the link, "qr" with the payload), which
 * imports it; the copy made here is not kept. A failure is shown and scanning goes on.
 */
public final class TaskRequestCallback implements Function1<Object, Unit> {
    public final TaskCaptureActivity activity;
    public final String text;
    public final byte kind;

    public TaskRequestCallback(TaskCaptureActivity activity, String text, byte kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object value) {
        TaskCaptureActivity screen = this.activity;
        // The request is over: the next task scan may send another one.
        screen.requestPending = false;
        if (!(value instanceof ApiSuccess)) {
            // Any non-success is cast to ApiFailure. The screen stays open, so scanning can go on.
            screen.showToast(ApiErrors.errorMessage(((ApiFailure) value).error), Toast.LENGTH_LONG);
            return Unit.INSTANCE;
        }
        ((SelectedFile) ((ApiSuccess) value).value).file.delete();
        // As in returnResult, only the first result counts.
        if (screen.resultDelivered) {
            return Unit.INSTANCE;
        }
        // The flag is set before setResult and finish, so an answer that arrives later stops at
        // the check above.
        screen.resultDelivered = true;
        Intent result = new Intent();
        // Any kind other than 0 is returned as a QR payload.
        switch (this.kind) {
            case 0:
                result.putExtra("task_capture_result_type", "seeyou_link").putExtra("task_capture_seeyou_task_link", this.text);
                break;
            default:
                result.putExtra("task_capture_result_type", "qr").putExtra("task_capture_qr_payload", this.text);
                break;
        }
        // The caller receives RESULT_OK with the extras set above, and the capture screen closes.
        screen.setResult(Activity.RESULT_OK, result);
        screen.finish();
        return Unit.INSTANCE;
    }
}
