/*
 * Deferred action run once the user confirms what to do with a diverged file. The kind picks the
 * direction, and argument carries what that direction needs: the folder path for an upload or the
 * cloud id for a download.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Going ahead with a diverged file after the conflict dialog. Kind 0: the folder's file at path
 * is uploaded over the cloud one. Kind 1: the cloud file id is downloaded over the folder's one.
 */
public final class DivergedFileCallback implements Function0<Unit> {
    public final MainActivity activity;
    public final FileItem file;
    public final String argument;
    public final byte kind;

    public DivergedFileCallback(MainActivity activity, FileItem file, String argument, byte kind) {
        this.activity = activity;
        this.file = file;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // Only kind 0 uploads; every other kind, not just 1, downloads.
        switch (this.kind) {
            case 0:
                // The trailing true is passed only on this path, the upload that goes over the
                // cloud copy.
                MainActivity.uploadToPath(this.activity, this.file, this.argument, true);
                break;
            default:
                this.activity.downloadToPath(this.file, this.argument);
                break;
        }
        return Unit.INSTANCE;
    }
}
