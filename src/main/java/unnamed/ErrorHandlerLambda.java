/*
 * Runs one cleanup on its target per call and returns UnitValue.INSTANCE each time: kind 0 passes
 * the throwable to a FailureHandler, kind 1 clears the lock's OWNER and then releases it, and the
 * other kinds call release on a Releasable.
 */
package unnamed;

// Cancellation callback (cause, value, context); kind selects the cleanup done on the target.
public final class ErrorHandlerLambda implements TripleFunction {
  public final byte kind;
  public final Object target;

  /**
   * Always builds kind 1 with the lock as target.
   */
  public ErrorHandlerLambda(SuspendLock lock, LockWaiter waiter) {
    this.kind = 1;
    this.target = lock;
  }

  @Override
  public final Object invoke(Object throwable, Object value, Object context) {
    switch (this.kind) {
      case 0:
        ((FailureHandler) this.target).handleFailure((Throwable) throwable);
        return UnitValue.INSTANCE;
      case 1: {
        SuspendLock lock = (SuspendLock) this.target;
        SuspendLock.OWNER.set(lock, null);
        lock.release(null);
        return UnitValue.INSTANCE;
      }
      // Covers every kind other than 0 and 1; the target must then be Releasable or the cast
      // throws.
      default:
        ((Releasable) this.target).release();
        return UnitValue.INSTANCE;
    }
  }

  public ErrorHandlerLambda(Object target, byte kind) {
    this.kind = kind;
    this.target = target;
  }
}
