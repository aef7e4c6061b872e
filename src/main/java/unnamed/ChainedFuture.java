/*
 * Produces its result in two stages: run waits for the source future, applies the function to its
 * value to get a second future, and links that chained future back to this one through a
 * CompletionListener on the direct executor. cancel, run and the get methods share three pieces of
 * state: the volatile chained field, a one-slot queue that carries the cancel interrupt flag to
 * run, and a latch that run releases however it exits. The get methods wait on the source, then
 * the latch, then the chained future, and only then read the delegate.
 */
package unnamed;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChainedFuture extends DelegatingFuture implements Runnable {
  public ChainFunction function;
  public CaptureResultData sourceFuture;
  public volatile CaptureResultData chained;
  /**
   * Counted down once, in run's finally, on a normal, early or failing exit; the get methods wait
   * on it so that chained is settled before they read it.
   */
  public final CountDownLatch doneLatch;
  /**
   * Capacity 1, so a second put would block until run has taken the first flag.
   */
  public final LinkedBlockingQueue cancelSignal;

  public ChainedFuture(ChainFunction function, CaptureResultData sourceFuture) {
    this.doneLatch = new CountDownLatch(1);
    this.cancelSignal = new LinkedBlockingQueue(1);
    this.function = function;
    this.sourceFuture = Objects.requireNonNull(sourceFuture);
  }

  @Override
  public boolean cancel(boolean interruptIfRunning) {
    // A false result returns at once, without signalling run or touching the source or chained
    // futures.
    boolean wasCancelled = this.delegate.cancel(interruptIfRunning);
    if (wasCancelled) {
      // run() takes this flag to cancel a chained future created after cancellation
      boolean interrupted = false;
      try {
        // put is retried after each interrupt so the flag is always queued, and the interrupt
        // status is restored once it is.
        while (true) {
          try {
            this.cancelSignal.put(interruptIfRunning);
            break;
          } catch (InterruptedException e) {
            interrupted = true;
          }
        }
      } finally {
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }

      // Read into a local because run clears sourceFuture in its finally; null means run is
      // already past the source.
      Future source = this.sourceFuture;
      if (source != null) {
        source.cancel(interruptIfRunning);
      }

      // This is still null if run has not yet applied the function; run then sees the cancelled
      // delegate and cancels the output itself, using the queued flag.
      Future output = this.chained;
      if (output != null) {
        output.cancel(interruptIfRunning);
      }
      return true;
    }

    return false;
  }

  @Override
  public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    // Once the delegate is done, the stages are skipped and its result is read directly.
    if (!this.delegate.isDone()) {
      // The budget is kept in nanoseconds so that elapsed System.nanoTime spans can be subtracted;
      // for example, 2 seconds becomes 2,000,000,000 ns, and if the source takes 0.5 s the latch
      // gets the remaining 1.5 s.
      TimeUnit nanos = TimeUnit.NANOSECONDS;
      if (unit != nanos) {
        timeout = nanos.convert(timeout, unit);
        unit = nanos;
      }

      Future source = this.sourceFuture;
      if (source != null) {
        long beforeFirst = System.nanoTime();
        source.get(timeout, unit);
        // Math.max keeps a negative span from growing the budget; a budget at or below zero makes
        // the latch await return false at once unless run has already finished.
        timeout -= Math.max(0L, System.nanoTime() - beforeFirst);
      }

      long beforeLatch = System.nanoTime();
      if (!this.doneLatch.await(timeout, unit)) {
        throw new TimeoutException();
      }

      timeout -= Math.max(0L, System.nanoTime() - beforeLatch);
      Future output = this.chained;
      if (output != null) {
        output.get(timeout, unit);
      }
    }

    // Uses whatever budget is left after the three waits.
    return this.delegate.get(timeout, unit);
  }

  @Override
  public void run() {
    try {
      Object input;
      try {
        // A cancelled source cancels this future without interrupt, and a failed source passes its
        // cause to the completer, a step skipped when the completer is null.
        input = FutureHelpers.getUninterruptibly(this.sourceFuture);
      } catch (CancellationException e) {
        cancel(false);
        return;
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        ResultCompleter completer = this.completer;
        if (completer != null) {
          completer.setException(cause);
        }
        return;
      }

      // A null output throws NullPointerException below, which the Exception handler reports
      // through the completer like any failure from apply.
      CaptureResultData output = this.function.apply(input);
      // Publishing chained before the cancellation check means a concurrent cancel either finds
      // this output and cancels it, or has already cancelled the delegate, so that this check sees
      // it.
      this.chained = output;
      if (this.delegate.isCancelled()) {
        // Blocks until cancel has queued its flag, then cancels the output with the same interrupt
        // choice and drops the reference.
        output.cancel((Boolean) takeUninterruptibly(this.cancelSignal));
        this.chained = null;
      } else {
        output.addListener(new CompletionListener(this, output, (byte) 6, false), ExecutorHelpers.directExecutor());
      }
    } catch (UndeclaredThrowableException e) {
      // The completer receives the wrapped cause, not the wrapper.
      Throwable cause = e.getCause();
      ResultCompleter completer = this.completer;
      if (completer != null) {
        completer.setException(cause);
      }
    } catch (Exception e) {
      ResultCompleter completer = this.completer;
      if (completer != null) {
        completer.setException(e);
      }
    } catch (Error e) {
      ResultCompleter completer = this.completer;
      if (completer != null) {
        completer.setException(e);
      }
    } finally {
      // Dropping the function and the source lets them be collected and stops cancel and get from
      // touching the source; the latch is released last, so waiters see chained already set.
      this.function = null;
      this.sourceFuture = null;
      this.doneLatch.countDown();
    }
  }

  @Override
  public Object get() throws InterruptedException, ExecutionException {
    // Same three waits as the timed get but without a budget; a failure from the source or the
    // chained future surfaces here before the delegate is read.
    if (!this.delegate.isDone()) {
      Future source = this.sourceFuture;
      if (source != null) {
        source.get();
      }

      this.doneLatch.await();
      Future output = this.chained;
      if (output != null) {
        output.get();
      }
    }

    return this.delegate.get();
  }

  /**
   * take is retried across interrupts, and the interrupt status is restored afterwards so the
   * caller still sees it.
   */
  public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
    boolean interrupted = false;

    try {
      while (true) {
        try {
          return queue.take();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
    } finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
