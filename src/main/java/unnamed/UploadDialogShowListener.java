/*
 * Serves as both the dialog's show listener and the enablement check that
 * MainActivity.bindCheckboxesToButton runs. The same instance is passed as that check, and it
 * reads the checkbox map shared with the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.valrirel.MainActivity;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * "Upload existing files?" shown: its Upload button is enabled while at least one type is checked
 * (this is also the check the checkboxes run).
 */
public final class UploadDialogShowListener implements DialogInterface.OnShowListener, Function0<Object> {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final Map checkBoxes;

    public UploadDialogShowListener(MainActivity activity, AlertDialog dialog, Map checkBoxes) {
        this.activity = activity;
        this.dialog = dialog;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        // AlertDialog buttons exist only once the dialog is shown, so the positive button is
        // fetched here rather than when the listener is built.
        MainActivity.bindCheckboxesToButton(new CheckboxBinding(this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)),
                this.checkBoxes.values(), this);
    }

    /**
     * Returns true at the first checked box. An empty map or no checked box gives false, which
     * keeps the button disabled.
     */
    @Override
    public final Object invoke() {
        for (Object box : this.checkBoxes.values()) {
            if (((CheckBox) box).isChecked()) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
