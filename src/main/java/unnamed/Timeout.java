/*
 * Holds an optional absolute deadline on the System.nanoTime clock and a separate timeout length
 * in nanoseconds; each setter returns this for chaining.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public abstract class Timeout {
   public static final NoTimeout NONE = new NoTimeout();
   public boolean hasDeadline;
   public long deadlineNanos;
   public long timeoutNanos;

   public Timeout clearDeadline() {
      this.hasDeadline = false;
      return this;
   }

   public Timeout clearTimeout() {
      this.timeoutNanos = 0L;
      return this;
   }

   /**
    * Asking for the deadline when none is set is reported as an invalid state.
    */
   public long getDeadlineNanos() {
      if (this.hasDeadline)
         return this.deadlineNanos;
      else
         Assertions.invalidState("No deadline");
      return 0;
   }

   public Timeout deadline(long deadlineNanos) {
      this.hasDeadline = true;
      this.deadlineNanos = deadlineNanos;
      return this;
   }

   public boolean hasDeadline() {
      return this.hasDeadline;
   }

   public void throwIfReached() throws InterruptedIOException {
      if (Thread.currentThread().isInterrupted()) {
         throw new InterruptedIOException("interrupted");
      } else if (this.hasDeadline && this.deadlineNanos - System.nanoTime() <= 0L) {
         throw new InterruptedIOException("deadline reached");
      }
   }

   public Timeout timeout(long millis) {
      TimeUnit unit = TimeUnit.MILLISECONDS;
      // 1500 ms is stored as 1500000000 ns; 0 gives the same state as clearTimeout, and a negative
      // value is reported as invalid.
      if (millis >= 0L) {
         this.timeoutNanos = unit.toNanos(millis);
         return this;
      } else {
         Assertions.invalidArgumentValue("timeout < 0: ", millis);
         return null;
      }
   }
}
