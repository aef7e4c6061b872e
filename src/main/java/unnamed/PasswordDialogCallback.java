/*
 * Acts as the OK button listener of the password dialog: a click reads the input's current text
 * and hands it as a String to the callback function.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import com.valrirel.MainActivity;

import kotlin.jvm.functions.Function1;

/** The password dialog's OK: the typed password goes to callback. */
public final class PasswordDialogCallback implements DialogInterface.OnClickListener {
    public final TextView input;
    public final Function1 callback;
    public final MainActivity activity;
    public final byte kind;

    public PasswordDialogCallback(TextView input, Function1 callback, MainActivity activity, byte kind) {
        this.input = input;
        this.callback = callback;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so an empty field passes an empty string.
        this.callback.invoke(this.input.getText().toString());
    }
}
