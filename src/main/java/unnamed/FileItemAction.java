/*
 * Action run when a profile's linked files are declined. It asks the main screen to refresh this
 * one file's state, with the second argument false.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 10: the profile's linked files are not wanted; only the profile's row is checked again. */
public final class FileItemAction implements Function0<Unit> {
    public final MainActivity activity;
    public final FileItem file;
    public final byte kind;

    public FileItemAction(MainActivity activity, FileItem file, byte kind) {
        this.activity = activity;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        this.activity.refreshFileState(this.file, false);
        return Unit.INSTANCE;
    }
}
