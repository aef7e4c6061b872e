/*
 * Continuation that, when resumed, wakes its owning thread with LockSupport.unpark and ignores the
 * state passed in. A resume on that same thread unparks nothing, because the thread is already
 * running.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class ResumeContinuation extends AbstractContinuation {
    public final Thread thread;
    public final EventLoop eventLoop;

    public ResumeContinuation(CoroutineContext2 context, Thread thread, EventLoop eventLoop) {
        super(context, true);
        this.thread = thread;
        this.eventLoop = eventLoop;
    }

    @Override
    public final void resumeWith2(Object state) {
        Thread currentThread = Thread.currentThread();
        Thread thread = this.thread;
        if (!Intrinsics.areEqual(currentThread, thread)) {
            LockSupport.unpark(thread);
        }
    }
}
