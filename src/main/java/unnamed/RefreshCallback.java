/*
 * Runs as a Kotlin no-argument callback that asks the main activity's view model to refresh and
 * returns Unit; kind is stored but never read.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 1: the upload QR code closed; files sent from the other device show after a refresh. */
public final class RefreshCallback implements Function0<Unit> {
    public final MainActivity activity;
    public final byte kind;

    public RefreshCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        this.activity.getViewModel().refresh();
        return Unit.INSTANCE;
    }
}
