/*
 * One Function0 that works either as a dialog button action or as a per-file counter. The target's
 * runtime type and the kind decide which.
 */
package unnamed;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Two small jobs under one name: with a dialog and kind 6, the button action that dismisses the
 * dialog; with a progress tracker, the tree walk's per-file callback that counts one more file.
 */
public final class DocumentVisitor implements Function0<Object> {
    public final byte kind;
    public final Object target;

    public DocumentVisitor(Dialog dialog, byte kind) {
        this.kind = kind;
        this.target = dialog;
    }

    /**
     * Kind 0 here makes invoke fall through to onFileFound.
     */
    public DocumentVisitor(ProgressTracker progress) {
        this.kind = 0;
        this.target = progress;
    }

    /** Called once per file found by DocumentTreeLister. */
    public final void onFileFound() {
        // A dialog target is ignored, so a dialog instance built with a kind other than 6 does
        // nothing when invoked.
        if (this.target instanceof ProgressTracker) {
            ((ProgressTracker) this.target).report(null);
        }
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 6:
                ((Dialog) this.target).dismiss();
                return Unit.INSTANCE;
            default:
                onFileFound();
                return Unit.INSTANCE;
        }
    }
}
