/*
 * Records how long a load took since startTimeMs on the elapsed-realtime clock and classifies its
 * failure. AbortException, or an AbortCause wrapped in WrapperException, gives 2. A wrapped
 * IllegalArgumentException gives 1, and everything else gives 0.
 */
package unnamed;

import android.os.SystemClock;

public final class LoadAttempt {
	public final long elapsedMillis;
	public final byte errorKind;
	public final Throwable error;

	public LoadAttempt(long startTimeMs, Exception exception) {
		this.elapsedMillis = SystemClock.elapsedRealtime() - startTimeMs;
		if (exception instanceof AbortException) {
			this.errorKind = 2;
			this.error = exception;
		}
		else if (exception instanceof WrapperException) {
			// A WrapperException without a cause is kept as the error itself.
			Throwable cause = exception.getCause();
			this.error = cause != null ? cause : exception;
			if (this.error instanceof AbortCause) {
				this.errorKind = 2;
			}
			else if (this.error instanceof IllegalArgumentException) {
				this.errorKind = 1;
			}
			else {
				this.errorKind = 0;
			}
		}
		else {
			this.errorKind = 0;
			this.error = exception;
		}
	}
}
