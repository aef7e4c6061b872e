/*
 * Builds and runs a file row's action sheet. The one-argument invoke (kind 1) checks the file's
 * fields and the view model's refreshRequired flag. It adds one ActionItem per allowed action,
 * each holding a new instance of this class with the file and a kind from 2 to 7. The sheet later
 * calls that instance's no-argument invoke, which switches on the kind to reach the matching
 * MainActivity method or screen. The two-argument constructor leaves file null, so it only suits
 * the one-argument form, which takes the file as its argument.
 */
package unnamed;

import android.content.Intent;

import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.SendEmailActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1: a tapped row's actions. Upload (a file of the folder) and download (a cloud file) while
 * online, compare (a diverged file), and for a cloud file: share a link, share the file, send it
 * by e-mail. Other kinds are the actions themselves.
 */
public final class FileListClickCallback implements Function1<Object, Unit>, Function0<Unit> {
    public final MainActivity activity;
    public final FileItem file;
    public final byte kind;

    public FileListClickCallback(MainActivity activity, byte kind) {
        this(activity, null, kind);
    }

    public FileListClickCallback(MainActivity activity, FileItem file, byte kind) {
        this.activity = activity;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object item) {
        MainActivity activity = this.activity;
        FileItem file = (FileItem) item;
        // A true refreshRequired counts as offline and hides every action that needs the server.
        boolean offline = activity.getViewModel().refreshRequired.getValue();
        ArrayList<ActionItem> items = new ArrayList<>();
        // A non-null relativePath means the file has a copy in the folder, so there is something
        // to upload.
        if (file.relativePath != null && !offline) {
            items.add(new ActionItem(activity.getString(R.string.action_upload), null, new FileListClickCallback(activity, file, (byte) 2)));
        }
        if (file.remoteId != null && !offline) {
            items.add(new ActionItem(activity.getString(R.string.action_download), null, new FileListClickCallback(activity, file, (byte) 3)));
        }
        // Compare depends on sync state alone, so a diverged file keeps it even while offline.
        if (file.syncState == FileSource.DIVERGED) {
            items.add(new ActionItem(activity.getString(R.string.action_compare), null, new FileListClickCallback(activity, file, (byte) 4)));
        }
        // The three cloud actions share one condition; only the link item carries an icon.
        if (file.remoteId != null && !offline) {
            items.add(new ActionItem(activity.getString(R.string.action_share_link), R.drawable.ic_link, new FileListClickCallback(activity, file, (byte) 5)));
            items.add(new ActionItem(activity.getString(R.string.action_share_file), null, new FileListClickCallback(activity, file, (byte) 6)));
            items.add(new ActionItem(activity.getString(R.string.share_send_email), null, new FileListClickCallback(activity, file, (byte) 7)));
        }
        // An offline file that is not diverged yields no items, and then no sheet is shown at all.
        if (!items.isEmpty()) {
            LinkDialogs.showActionSheet(activity, file.name, items, null);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        FileItem file = this.file;
        switch (this.kind) {
            case 2:
                activity.uploadLocalFile(file);
                break;
            case 3:
                activity.handleFileSync(file);
                break;
            case 4:
                // The diff screen opens without a picked document and with UploadSource.NONE.
                MainActivity.openDiffScreen(activity, file, false, null, UploadSource.NONE, 0);
                break;
            case 5:
                // Link sharing is handed to a kind-3 ShareLinkChoice built with null as its third
                // argument.
                new ShareLinkChoice(activity, file, null, (byte) 3).invoke();
                break;
            case 6:
                activity.downloadRemoteFile(file, false);
                break;
            // Kind 7, and any kind not listed above, lands here. It sends the name and the remote
            // id to SendEmailActivity as the file_name and file_id extras.
            default: {
                Intent intent = new Intent(activity, SendEmailActivity.class);
                intent.putExtra("file_name", file.name);
                intent.putExtra("file_id", file.remoteId);
                activity.startActivity(intent);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
