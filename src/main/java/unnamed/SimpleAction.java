/*
 * Does nothing and returns Unit; the kind does not change that.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 6: declining to upload a profile's linked files, which needs nothing more. */
public final class SimpleAction implements Function0<Unit> {
    public final byte kind;

    public SimpleAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
