package unnamed;

import android.app.Activity;

import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1: the upload of a task from the task screen under name. Done, it is announced and the
 * screen closes with RESULT_OK; failed, the error is shown and the preview stays for another try.
 * existing is the cloud task of that name when one was compared first, overwrite whether it is
 * replaced on purpose.
 */
public final class UploadCallback implements Function1<Object, Unit> {
    public final byte kind;
    public final TaskRecognitionActivity activity;
    public final FileItem existing;
    public final SelectedFile file;
    public final String name;
    public final boolean overwrite;

    public UploadCallback(byte kind, TaskRecognitionActivity activity, FileItem existing, SelectedFile file, String name, boolean overwrite) {
        this.kind = kind;
        this.activity = activity;
        this.existing = existing;
        this.file = file;
        this.name = name;
        this.overwrite = overwrite;
    }

    @Override
    public final Unit invoke(Object result) {
        TaskRecognitionActivity screen = this.activity;
        if (result instanceof ApiSuccess) {
            Toasts.show(screen, R.string.toast_uploaded_file, new Object[]{this.name}, 3000L);
            screen.setResult(Activity.RESULT_OK);
            screen.finish();
        } else {
            Toasts.show(screen, ApiErrors.errorMessage(((ApiFailure) result).error), 3500L);
        }
        return Unit.INSTANCE;
    }
}
