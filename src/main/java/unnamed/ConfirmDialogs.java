/*
 * Builds and shows AlertDialogs whose buttons each wrap a Function0 in Run, so a null action gives
 * a button that only closes the dialog. Each method returns the shown dialog so the caller can
 * dismiss it later. The conflict dialogs add the Compare button only when a compare action is
 * given. The batch variant cannot be closed with back or an outside tap, so one of its buttons
 * must be pressed.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.valrirel.R;

import java.util.List;

import kotlin.jvm.functions.Function0;

/** The main screen's question dialogs: a file that differs in the folder and the cloud, and a list to confirm. */
public final class ConfirmDialogs {
    /**
     * No instances; only the static builders are used.
     */
    private ConfirmDialogs() {
    }

    /**
     * One diverged file: proceed (upload over the cloud copy when mask has bit 4, else download over
     * the folder's), compare when given, or cancel.
     */
    public static AlertDialog showConflictDialog(Activity activity, String name, Function0 compare, Function0 cancel, Function0 proceed, int mask) {
        // Only bit 4 of mask is read. For example, mask 6 means upload and mask 3 means download.
        boolean upload = (mask & 4) != 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.conflict_title, name))
                .setMessage(activity.getString(upload ? R.string.conflict_message_upload : R.string.conflict_message_download, name))
                .setPositiveButton(upload ? R.string.action_upload : R.string.action_download, new Run(proceed))
                .setNegativeButton(R.string.action_cancel, new Run(cancel));
        if (compare != null) {
            builder.setNeutralButton(R.string.action_compare, new Run(compare));
        }
        return builder.show();
    }

    /** The head file of a batch of diverged files: keep it in the batch, skip it, or compare first. */
    public static AlertDialog showBatchConflictDialog(Activity activity, String name, boolean isDownload, Function0 compare, Function0 keep, Function0 skip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.conflict_title, name))
                .setMessage(activity.getString(isDownload ? R.string.batch_conflict_message_download : R.string.batch_conflict_message_upload, name))
                .setPositiveButton(R.string.action_keep, new Run(keep))
                .setNegativeButton(R.string.action_skip, new Run(skip))
                .setCancelable(false);
        if (compare != null) {
            builder.setNeutralButton(R.string.action_compare, new Run(compare));
        }
        return builder.show();
    }

    /** The names under a question: the action confirms, Cancel declines. */
    public static AlertDialog showListConfirmation(Activity activity, int messageRes, int actionRes, List names, Function0 cancel, Function0 confirm) {
        // Each name goes on its own bullet line. With an empty list, the message is only the
        // question followed by a newline.
        StringBuilder list = new StringBuilder();
        for (Object name : names) {
            // Names are appended through append(Object), so a null entry prints as "null".
            list.append("\n• ").append(name);
        }
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(messageRes) + "\n" + list)
                .setPositiveButton(actionRes, new Run(confirm))
                .setNegativeButton(R.string.action_cancel, new Run(cancel))
                .show();
    }

    /** A dialog button that runs its action, if any. */
    static final class Run implements DialogInterface.OnClickListener {
        final Function0 action;

        Run(Function0 action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null action is allowed, for example a cancel with nothing to undo; the dialog
            // closes either way.
            if (this.action != null) {
                this.action.invoke();
            }
        }
    }
}
