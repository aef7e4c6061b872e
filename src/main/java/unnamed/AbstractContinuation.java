/*
 * Base class that is both the job of a coroutine and the continuation that gets its final result.
 * The constructor links it as a child of the job in the parent context. It then builds its own
 * context by adding itself to that parent context. resume records the result as a completed or
 * failed state once, then calls afterResume. resumeWith sends a final state to the onCancelled or
 * onSuccess hook, which subclasses may override. startCoroutine picks how the block begins from
 * the start mode's ordinal.
 */
package unnamed;

public abstract class AbstractContinuation extends CoroutineJob implements Continuation, CoroutineScope {
    public final CoroutineContext2 context;

    public AbstractContinuation(CoroutineContext2 parentContext, boolean active) {
        super(active);
        // The parent job must be linked before the context below is built from the same parent
        // context.
        initParentJob((CoroutineJob) parentContext.get(ContextKey2.JOB));
        this.context = parentContext.plus(this);
    }

    @Override
    public final void attachChildJob(HandlerException exception) {
        GeneralUtils.handleCoroutineException(this.context, exception);
    }

    @Override
    public String describe() {
        return super.describe();
    }

    @Override
    public final CoroutineContext2 getContext() {
        return this.context;
    }

    @Override
    public final CoroutineContext2 getCoroutineContext() {
        return this.context;
    }

    public void onCancelled(Throwable cause, boolean handled) {
    }

    public void onSuccess(Object value) {
    }

    @Override
    public final void resume(Object result) {
        Throwable exception = Results.exceptionOrNull(result);
        // A failed result is wrapped in a Failure with handled false, and a successful one is
        // passed as it is. ALREADY_COMPLETING means a completion is already under way, so this
        // resume is dropped and afterResume is not called.
        Object state = makeCompletingOnce(exception == null ? result : new Failure(exception, false));
        if (state == DeleteExecutor.ALREADY_COMPLETING) {
            return;
        }
        afterResume(state);
    }

    @Override
    public final void resumeWith(Object state) {
        if (state instanceof Failure) {
            Failure failure = (Failure) state;
            // The handled flag is read as a volatile int through Unsafe, so a write from another
            // thread is seen; any nonzero value counts as handled.
            onCancelled(failure.cause, UnsafeHolder.UNSAFE.getIntVolatile(failure, Failure.HANDLED_OFFSET) != 0);
        } else {
            onSuccess(state);
        }
    }

    public final void startCoroutine(CoroutineStart coroutineStart, AbstractContinuation receiver, SuspendFunction2 block) {
        UnitValue unitValue = UnitValue.INSTANCE;
        // Ordinal 0 starts the block through its interceptor on the cancellable path. Ordinal 1
        // starts nothing. Ordinal 2 resumes the intercepted block directly. Ordinal 3 runs it at
        // once in this thread. Any other ordinal reaches noBranchMatched.
        int ordinal = coroutineStart.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        Assertions.noBranchMatched();
                        return;
                    }
                    // Run the block right away in this thread, with the coroutine's context installed
                    Object result;
                    try {
                        CoroutineContext2 coroutineContext = this.context;
                        Object previousState = AndroidContexts.updateThreadContext(coroutineContext, null);
                        try {
                            // Checks that the block takes two arguments, the receiver and this
                            // continuation, before the unchecked invoke.
                            TypeChecks.checkArity(2, block);
                            result = block.invoke(receiver, this);
                        } finally {
                            // Restoring in finally puts the thread's previous context back even
                            // when the block throws.
                            AndroidContexts.restoreThreadContext(coroutineContext, previousState);
                        }
                    } catch (Throwable e) {
                        // An exception from the block fails this coroutine instead of reaching the
                        // caller.
                        resume(new Failure2(e));
                        return;
                    }
                    // COROUTINE_SUSPENDED means there is no value yet, so nothing is completed
                    // here.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        resume(result);
                        return;
                    }
                } else {
                    // Ordinal 2 creates the coroutine with this as its completion and resumes it
                    // with the unit value.
                    ContinuationUtils.intercepted(((BaseContinuation) block).create(this, receiver)).resume(unitValue);
                }
            }
            // Ordinal 1 ends here with nothing started.
            return;
        }
        try {
            AndroidContexts.resumeCancellable(ContinuationUtils.intercepted(((BaseContinuation) block).create(this, receiver)), unitValue);
            return;
        } catch (Throwable e) {
            // Unlike ordinal 3, the failure is recorded and then also rethrown to the caller.
            resume(new Failure2(e));
            throw e;
        }
    }

    @Override
    public final String cancellationMessage() {
        // A subclass whose simple name is Upload gives "Upload was cancelled".
        return getClass().getSimpleName().concat(" was cancelled");
    }
}
