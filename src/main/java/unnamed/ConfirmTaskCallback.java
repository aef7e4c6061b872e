package unnamed;

import com.valrirel.TaskRecognitionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * After the diff of a task with the cloud task of the same name, once the view model has taken
 * the name: the task is uploaded under that name, replacing the cloud one.
 */
public final class ConfirmTaskCallback implements Function0<Unit> {
    public final TaskRecognitionActivity activity;
    public final String name;
    public final SelectedFile file;

    public ConfirmTaskCallback(TaskRecognitionActivity activity, String name, SelectedFile file) {
        this.activity = activity;
        this.name = name;
        this.file = file;
    }

    @Override
    public final Unit invoke() {
        this.activity.processTaskFile(this.file, this.name, true, null);
        return Unit.INSTANCE;
    }
}
