/*
 * Initialization retry policy built in two layers. Mode 1 delegates to a timed policy over the
 * given duration. Mode 0 wraps a mode-1 instance and, once that timed policy stops retrying,
 * inspects the failure to decide between completing and stopping. getRetryDelay reads the same
 * inner timed policy in both modes.
 */
package unnamed;

public final class RetryInitializer implements RetryPolicy {
    public final byte mode;
    public final RetryPolicy delegate;

    public RetryInitializer(long duration, byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.delegate = new TimedRetryPolicy(duration, new DelaySchedule(duration));
                return;
            default:
                // Mode 0 builds a mode-1 instance as its delegate, so both modes end at the same
                // kind of TimedRetryPolicy.
                this.delegate = new RetryInitializer(duration, (byte) 1);
                return;
        }
    }

    @Override // unnamed.RetryPolicy
    public final RetryDecision tryInitialize(LoadAttempt loadAttempt) {
        switch (this.mode) {
            case 0:
                boolean shouldRetry = ((TimedRetryPolicy) ((RetryInitializer) this.delegate).delegate).tryInitialize(loadAttempt).shouldRetry;
                if (shouldRetry) {
                    return RetryDecision.RETRY;
                }
                Throwable error = loadAttempt.error;
                // Only an InitFailure can turn exhausted retries into completion; any other error
                // stops.
                if (!(error instanceof InitFailure)) {
                    return RetryDecision.STOP;
                }
                AndroidContexts.log("CameraX", "The device might underreport the amount of the cameras. Finish the initialize task since we are already reaching the maximum number of retries.");
                // At least one reported camera is accepted as enough, so cameraCount 1 gives
                // COMPLETE and 0 gives STOP.
                if (((InitFailure) error).cameraCount > 0) {
                    return RetryDecision.COMPLETE;
                }
                return RetryDecision.STOP;
            default:
                return ((TimedRetryPolicy) this.delegate).tryInitialize(loadAttempt);
        }
    }

    @Override // unnamed.RetryPolicy
    public final long getRetryDelay() {
        switch (this.mode) {
            case 0:
                return ((TimedRetryPolicy) ((RetryInitializer) this.delegate).delegate).retryDelay;
            default:
                return ((TimedRetryPolicy) this.delegate).retryDelay;
        }
    }
}
