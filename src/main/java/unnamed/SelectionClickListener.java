/*
 * For each listed file, looks up the check box registered for that file's type and uploads the
 * file through the activity only if that box exists and is checked. Files whose type has no box
 * are left out, and the button that was pressed does not change the outcome.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.valrirel.MainActivity;

import java.util.List;
import java.util.Map;

/** Kind 1: "Upload existing files?" accepted: the files of the checked types are uploaded. */
public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final List files;
    public final Map checkBoxes;
    public final MainActivity activity;
    public final byte kind;

    public SelectionClickListener(List files, Map checkBoxes, MainActivity activity, byte kind) {
        this.files = files;
        this.checkBoxes = checkBoxes;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (Object item : this.files) {
            FileItem file = (FileItem) item;
            CheckBox box = (CheckBox) this.checkBoxes.get(file.fileType);
            if (box != null && box.isChecked()) {
                this.activity.uploadLocalFile(file);
            }
        }
    }
}
