package unnamed;

/**
 * Adapts SuspendAwaiter to CancellationWaiter by passing each segment and index through unchanged.
 */
public final class EventForwarder implements CancellationWaiter {

    public final SuspendAwaiter awaiter;

    public EventForwarder(SuspendAwaiter eventHandler) {
        this.awaiter = eventHandler;
    }

    @Override
    public final void forwardEvent(WaitSegment event, int index) {
        this.awaiter.invokeOnCancellation(event, index);
    }
}
