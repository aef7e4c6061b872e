/*
 * Upload entry point for a picked document. It first looks for a cloud file with the same name,
 * then either uploads at once or goes through the overwrite confirmation.
 */
package unnamed;

import android.net.Uri;

import com.valrirel.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Uploading the document uri as name. Kind 1: when the cloud has a file of that name, the conflict
 * dialog asks first (upload over it, compare, cancel); otherwise it is uploaded. Kind 0: it is
 * uploaded over the cloud file of that name.
 */
public final class FileAddCallback implements Function0<Unit> {
    public final MainActivity activity;
    public final Uri uri;
    public final String name;
    public final byte kind;

    public FileAddCallback(MainActivity activity, Uri uri, String name, byte kind) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        FileItem existing = null;
        // The search runs on the repository's current list at call time, so a kind-0 callback
        // created earlier sees the list as it is when the user confirms.
        List files = activity.getViewModel().getRepository().currentFiles();
        for (Object item : files) {
            FileItem file = (FileItem) item;
            // Only cloud files count, and names match ignoring case, so "Task.tsk" finds
            // "task.TSK"; the first match wins.
            if (file.remoteId != null && file.name.equalsIgnoreCase(this.name)) {
                existing = file;
                break;
            }
        }
        switch (this.kind) {
            case 0:
                // If the cloud file has vanished in the meantime, existing is null here and the
                // upload goes ahead without one.
                MainActivity.uploadFromUri(existing, this.uri, activity, this.name, true);
                break;
            default:
                if (existing != null) {
                    // The confirmation receives a kind-0 copy of this callback, to run if the user
                    // chooses to overwrite.
                    activity.confirmAndUpload(existing, this.uri, new FileAddCallback(activity, this.uri, this.name, (byte) 0));
                } else {
                    MainActivity.uploadFromUri(null, this.uri, activity, this.name, false);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
