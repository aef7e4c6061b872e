/*
 * A scheduled task that, at its nanoTime, resumes the awaiter without another dispatch, passing
 * the dispatcher it was given. toString adds the awaiter to the base description.
 */
package unnamed;

public final class DelayedDispatchTask extends ScheduledTask {

    public final SuspendAwaiter awaiter;

    public final EventLoopDispatcher dispatcher;

    public DelayedDispatchTask(EventLoopDispatcher dispatcher, long nanoTime, SuspendAwaiter awaiter) {
        super(nanoTime);
        this.dispatcher = dispatcher;
        this.awaiter = awaiter;
    }

    @Override
    public final void run() {
        this.awaiter.resumeUndispatched(this.dispatcher);
    }

    @Override
    public final String toString() {
        return super.toString() + this.awaiter;
    }
}
