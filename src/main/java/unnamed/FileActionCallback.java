/*
 * Result handler for single-file API calls from the main screen. It takes an ApiResult and either
 * hands a successful kind-1 result on or reports a failure as a toast.
 */
package unnamed;

import com.valrirel.MainActivity;
import com.valrirel.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Results of single-file jobs of the main screen; silent ones show no failure. Kind 0: the file's
 * row checked again. Kind 1: the cloud file fetched into the cache, then shared as a file. Kind 5:
 * the cloud list reloaded.
 */
public final class FileActionCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final FileItem file;
    public final boolean silent;
    public final byte kind;

    /**
     * Shorthand for kind 0.
     */
    public FileActionCallback(boolean silent, MainActivity activity, FileItem file) {
        this(activity, file, silent, (byte) 0);
    }

    public FileActionCallback(MainActivity activity, FileItem file, boolean silent, byte kind) {
        this.activity = activity;
        this.file = file;
        this.silent = silent;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object value) {
        ApiResult result = (ApiResult) value;
        // A successful cache fetch is passed unchanged to ProfileActionCallback kind 3, which does
        // the sharing.
        if (this.kind == 1 && result instanceof ApiSuccess) {
            new ProfileActionCallback(this.activity, this.file, (byte) 3).invoke(result);
            return Unit.INSTANCE;
        }
        // A success of any other kind, and any failure when silent, ends here with nothing shown.
        if (result instanceof ApiFailure && !this.silent) {
            String message = ApiErrors.errorMessage(((ApiFailure) result).error);
            if (this.kind == 1) {
                // Kind-1 failures name the file and stay up for 5000 ms; all others show only the
                // error text for 3000 ms.
                Toasts.show(this.activity, R.string.toast_download_failed, new Object[] {this.file.name, message}, 5000L);
            } else {
                Toasts.show(this.activity, message, 3000L);
            }
        }
        return Unit.INSTANCE;
    }
}
