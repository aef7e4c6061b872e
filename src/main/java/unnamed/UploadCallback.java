/*
 * Receives the result of an upload, and the kind byte picks one of two paths. Kind 0 holds
 * MainActivity state and passes the result to MainActivity.handleUploadResult with three callbacks
 * prebuilt for it. Every other kind holds task screen state and reports the outcome itself through
 * Toasts. Fields that belong to the other path are left null.
 */
package unnamed;

import android.app.Activity;

import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1: the upload of a task from the task screen under name. Done, it is announced and the
 * screen closes with RESULT_OK; failed, the error is shown and the preview stays for another try.
 * existing is the cloud task of that name when one was compared first, overwrite whether it is
 * replaced on purpose.
 * Kind 0: the main screen's upload of the folder's file at path; done, it is announced; a protected
 * cloud file asks for the account password and uploads again over it; 403 tells that an admin is
 * needed.
 */
public final class UploadCallback implements Function1<Object, Unit> {
    public final byte kind;
    public final TaskRecognitionActivity activity;
    public final FileItem existing;
    public final SelectedFile file;
    public final String name;
    public final boolean overwrite;
    public final MainActivity main;
    public final String path;

    /**
     * This constructor always makes kind 0. existing must not be null, since its name is read at
     * once.
     */
    public UploadCallback(MainActivity main, FileItem existing, String path, boolean overwrite) {
        this.kind = 0;
        this.activity = null;
        this.existing = existing;
        this.file = null;
        this.name = existing.name;
        this.overwrite = overwrite;
        this.main = main;
        this.path = path;
    }

    /**
     * A kind of 0 passed here would send invoke to the main screen path, where main is null.
     */
    public UploadCallback(byte kind, TaskRecognitionActivity activity, FileItem existing, SelectedFile file, String name, boolean overwrite) {
        this.kind = kind;
        this.activity = activity;
        this.existing = existing;
        this.file = file;
        this.name = name;
        this.overwrite = overwrite;
        this.main = null;
        this.path = null;
    }

    @Override
    public final Unit invoke(Object result) {
        // Only kind 0 goes to MainActivity. Every other byte takes the task screen branch below.
        if (this.kind == 0) {
            MainActivity main = this.main;
            FileItem existing = this.existing;
            // handleUploadResult gets the file's name, a DeferredAction of kind 1 holding the
            // result, and two FlaggedRunCallbacks of kinds 3 and 4. Only the kind 3 callback wraps
            // a DivergedFileCallback for the same path.
            main.handleUploadResult((ApiResult) result, existing.name,
                    new DeferredAction(main, existing, result, (byte) 1),
                    new FlaggedRunCallback(new DivergedFileCallback(main, existing, this.path, (byte) 0), main, (byte) 3),
                    new FlaggedRunCallback(null, main, (byte) 4));
            return Unit.INSTANCE;
        }
        TaskRecognitionActivity screen = this.activity;
        if (result instanceof ApiSuccess) {
            // 3000 ms is under the 3500 ms threshold in Toasts, so this success message shows as a
            // short toast.
            Toasts.show(screen, R.string.toast_uploaded_file, new Object[]{this.name}, 3000L);
            screen.setResult(Activity.RESULT_OK);
            screen.finish();
        } else {
            // 3500 ms maps to a long toast. The screen stays open.
            Toasts.show(screen, ApiErrors.errorMessage(((ApiFailure) result).error), 3500L);
        }
        return Unit.INSTANCE;
    }
}
