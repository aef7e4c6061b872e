/*
 * invoke passes the stored activity and file to MainActivity.openDiffScreen with the fixed
 * arguments true, null, null and 8, so every instance opens the same diff view whatever its kind
 * byte.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The conflict dialog's Compare for a download: the diff screen, whose OK downloads the file. */
public final class ConflictCheckCallback implements Function0<Unit> {
    public final MainActivity activity;
    public final FileItem file;
    public final byte kind;

    public ConflictCheckCallback(MainActivity activity, FileItem file, byte kind) {
        this.activity = activity;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        MainActivity.openDiffScreen(this.activity, this.file, true, null, null, 8);
        return Unit.INSTANCE;
    }
}
