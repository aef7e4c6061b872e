/*
 * Routes a row's button press by the file's sync state, so one tap does the obvious thing. It
 * uploads a folder-only file, passes a cloud-only file to handleFileSync, and opens the row's
 * action sheet for any other state.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Kind 0: a row's button. A folder-only file is uploaded, a cloud-only one downloaded; a diverged
 * one gets its row actions (upload, download, compare).
 */
public final class FileListCallback implements Function2<Object, Object, Unit> {
    public final MainActivity activity;
    public final byte kind;

    public FileListCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object item, Object view) {
        FileItem file = (FileItem) item;
        switch (file.syncState) {
            case LOCAL_ONLY:
                this.activity.uploadLocalFile(file);
                break;
            case REMOTE_ONLY:
                this.activity.handleFileSync(file);
                break;
            default:
                // Every other state, DIVERGED among them, goes to a kind-1 FileListClickCallback,
                // which builds the sheet from the file's fields just as a row tap does.
                new FileListClickCallback(this.activity, (byte) 1).invoke(file);
                break;
        }
        return Unit.INSTANCE;
    }
}
