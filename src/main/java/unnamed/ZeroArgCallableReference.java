/*
 * Binds a receiver through ZeroArgCallableBase and adds no behaviour of its own.
 */
package unnamed;

public final class ZeroArgCallableReference extends ZeroArgCallableBase {
    public ZeroArgCallableReference(Object boundReceiver) {
        super(boundReceiver);
    }
}
