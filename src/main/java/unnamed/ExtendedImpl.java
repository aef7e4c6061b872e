/*
 * Subclass of BaseImpl with no members of its own; each constructor only defers to BaseImpl.
 */
package unnamed;

public class ExtendedImpl extends BaseImpl {
    public ExtendedImpl() {
    }

    public ExtendedImpl(ImplState state) {
        super(state);
    }
}
