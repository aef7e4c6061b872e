/*
 * One class fills two roles, chosen by the constructor. The first constructor fills activity, name
 * and file and is meant for invoke(). The second fills next, main and item and is meant for
 * invoke(Object), which handles the share-link result. Each invoke reads only the fields its own
 * constructor sets, so an instance must be used only through the matching invoke.
 */
package unnamed;

import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * After the diff of a task with the cloud task of the same name, once the view model has taken
 * the name: the task is uploaded under that name, replacing the cloud one.
 * With next (the main screen): a share link made for item goes to next; a failure is shown.
 */
public final class ConfirmTaskCallback implements Function0<Unit>, Function1<Object, Unit> {
    public final TaskRecognitionActivity activity;
    public final String name;
    public final SelectedFile file;
    public final Function1 next;
    public final MainActivity main;
    public final FileItem item;

    public ConfirmTaskCallback(TaskRecognitionActivity activity, String name, SelectedFile file) {
        this.activity = activity;
        this.name = name;
        this.file = file;
        this.next = null;
        this.main = null;
        this.item = null;
    }

    public ConfirmTaskCallback(Function1 next, MainActivity main, FileItem item) {
        this.activity = null;
        // name is copied from item so the failure toast can show the file's name.
        this.name = item.name;
        this.file = null;
        this.next = next;
        this.main = main;
        this.item = item;
    }

    @Override
    public final Unit invoke(Object value) {
        ApiResult result = (ApiResult) value;
        if (result instanceof ApiSuccess) {
            // On success the value is taken as a ShareLink, and only its url is passed on.
            this.next.invoke(((ShareLink) ((ApiSuccess) result).value).url);
        } else {
            // The toast shows for 5000 ms, with the file name as its format argument.
            Toasts.show(this.main, R.string.share_file_failed, new Object[] {this.name}, 5000L);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Unit invoke() {
        // true is what this path adds; ContinueClickListener calls processTaskFile with false when
        // no cloud task of that name exists.
        this.activity.processTaskFile(this.file, this.name, true, null);
        return Unit.INSTANCE;
    }
}
