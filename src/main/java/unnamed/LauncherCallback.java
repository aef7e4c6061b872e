/*
 * Receives the main screen's activity results and branches on kind. Kinds 0 and 1 always set
 * skipNextResume, kind 2 sets it only on OK, and kind 3 never does. Kind 0 reads what the activity
 * stashed before opening the diff screen (selectedFile, sourceUri, pendingUploadSource), resets
 * it, and then acts by the stashed source.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrirel.MainActivity;
import com.valrirel.api.FileType;

/**
 * The main screen's activity results; each spares the auto sync of the resume that follows. Kind
 * 0: the diff screen; OK goes ahead with what it compared (upload, download or the picked
 * document's upload), Back does nothing. Kind 1: the picked document is uploaded, asking first when
 * a cloud file has its name. Kind 2: task recognition; a made task shows in the task tab. Kind 3:
 * the camera answered; recognition starts.
 */
public final class LauncherCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public final byte kind;

    public LauncherCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        MainActivity activity = this.activity;
        boolean ok = result.getResultCode() == Activity.RESULT_OK;
        switch (this.kind) {
            case 0: {
                FileItem file = activity.selectedFile;
                Uri uri = activity.sourceUri;
                UploadSource source = activity.pendingUploadSource;
                // The stash is cleared before the result is checked, so a cancelled diff leaves
                // nothing for the next launch.
                activity.selectedFile = null;
                activity.sourceUri = null;
                activity.pendingUploadSource = UploadSource.NONE;
                activity.skipNextResume = true;
                // A null file means nothing was stashed, so even an OK result does nothing.
                if (!ok || file == null) {
                    return;
                }
                switch (source) {
                    case UPLOAD:
                        // Both uploads go through runIfFlagged with a callback that performs them,
                        // while the download is called directly.
                        activity.runIfFlagged(file, new DivergedFileCallback(activity, file, file.relativePath, (byte) 0));
                        break;
                    case DOWNLOAD:
                        activity.downloadToPath(file, file.remoteId);
                        break;
                    case DEVICE_UPLOAD:
                        activity.runIfFlagged(file, new FileAddCallback(activity, uri, file.name, (byte) 0));
                        break;
                    // NONE, and any other source, does nothing further.
                    default:
                        break;
                }
                return;
            }
            case 1: {
                activity.skipNextResume = true;
                Uri uri = result.getData() != null ? result.getData().getData() : null;
                if (!ok || uri == null) {
                    return;
                }
                // If the name cannot be read or its type is unknown to FileFormat, the branch
                // stops here with a failure toast.
                String name = SafDocumentKt.fileNameFromUri(activity, uri);
                FileType type = name != null ? FileFormat.fromFileName(name) : null;
                if (type == null) {
                    Toasts.show(activity, activity.getString(com.valrirel.R.string.toast_upload_failed, name, "unsupported file type"), 5000L);
                    return;
                }
                // The upload itself is left to addFile with a kind-1 FileAddCallback holding the
                // URI and name.
                activity.getViewModel().addFile(name, type, new FileAddCallback(activity, uri, name, (byte) 1));
                return;
            }
            case 2:
                if (ok) {
                    activity.skipNextResume = true;
                    activity.selectFilterTab(FileType.TASK);
                    // refresh reloads the list so the new task can appear in the tab just
                    // selected.
                    activity.getViewModel().refresh();
                }
                return;
            // Kind 3 and any other kind: only an OK result starts recognition.
            default:
                if (ok) {
                    activity.launchTaskRecognition();
                }
                return;
        }
    }
}
