/*
 * Adapts a Kotlin no-argument function to the dialog's cancel listener; the dialog argument is
 * ignored and onClose runs on every cancel.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/** The QR dialog cancelled (Back or outside): runs onClose. */
public final class QrCancelListener implements DialogInterface.OnCancelListener {
    public final Function0 onClose;

    public QrCancelListener(Function0 onClose) {
        this.onClose = onClose;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.onClose.invoke();
    }
}
