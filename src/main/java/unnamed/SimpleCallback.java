/*
 * Does nothing and returns Unit, whatever the kind.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 5: closing a share QR code, which needs nothing more. */
public final class SimpleCallback implements Function0<Unit> {
    public final byte kind;

    public SimpleCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
