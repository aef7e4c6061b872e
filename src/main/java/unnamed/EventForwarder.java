/*
 * Adapts a SuspendAwaiter to CancellationWaiter, passing each segment and index straight to the
 * awaiter's invokeOnCancellation.
 */
package unnamed;

public final class EventForwarder implements CancellationWaiter {

    public final SuspendAwaiter awaiter;

    public EventForwarder(SuspendAwaiter awaiter) {
        this.awaiter = awaiter;
    }

    @Override
    public final void forwardEvent(WaitSegment segment, int index) {
        this.awaiter.invokeOnCancellation(segment, index);
    }
}
