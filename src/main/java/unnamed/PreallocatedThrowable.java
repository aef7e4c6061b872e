/*
 * Supplies throwables cheaply: when stack traces are disabled, create returns one shared instance
 * whose stack trace was emptied once at class load.
 */
package unnamed;

public final class PreallocatedThrowable extends ThrowableBase {
    public static final PreallocatedThrowable PREALLOCATED;

    static {
        PreallocatedThrowable preallocatedThrowable = new PreallocatedThrowable();
        PREALLOCATED = preallocatedThrowable;
        preallocatedThrowable.setStackTrace(ThrowableBase.NO_STACK_TRACE);
    }

    public static PreallocatedThrowable create() {
        if (ThrowableBase.STACK_TRACES_ENABLED) {
            return new PreallocatedThrowable();
        }
        return PREALLOCATED;
    }
}
