/*
 * Adapts a Kotlin no-argument function to a dialog click listener; the button index is ignored and
 * kind is stored but never read.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/** The QR dialog's Close button: runs onClose. */
public final class QrDismissCallback implements DialogInterface.OnClickListener {
    public final Function0 onClose;
    public final byte kind;

    public QrDismissCallback(Function0 onClose, byte kind) {
        this.onClose = onClose;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.onClose.invoke();
    }
}
