/*
 * Lock-free queue of runnables built on a chain of CacheState segments. The current segment sits
 * in one volatile field that is read and replaced through Unsafe compare-and-swap. add, poll and
 * close each read the current segment and, when it cannot proceed, install current.next() and
 * retry, so several threads can call them at once.
 */
package unnamed;

public class RunnableQueue {
    /**
     * Field offset of _cur$volatile, used for every volatile read and CAS on the current segment.
     */
    public static final long stateOffset;
    private volatile Object _cur$volatile;

    static {
        try {
            // Any reflection failure is rethrown unchecked from the static initializer.
            stateOffset = UnsafeHolder.unsafe.objectFieldOffset(RunnableQueue.class.getDeclaredField("_cur$volatile"));
        }
        catch(Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public RunnableQueue() {
        this._cur$volatile = new CacheState(8, false);
    }

    public final boolean add(Runnable task) {
retry:
        while(true) {
            CacheState current = (CacheState)UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset);
            // 0 means the task was stored, 1 swaps in current.next() and tries again, and 2
            // reports failure. The inner loop retries the CAS only while the field still holds
            // current; if another thread already advanced it, the outer loop just rereads.
            switch(current.add(task)) {
            case 0:
                return true;
            case 1:
                CacheState next = current.next();

                do {
                    if(UnsafeHolder.unsafe.compareAndSwapObject(this, stateOffset, current, next)) {
                        continue retry;
                    }
                } while(UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset) == current);
                continue retry;
            case 2:
                return false;
            default:
            }
        }
    }

    public final void close() {
        while(true) {
            CacheState current = (CacheState)UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset);
            // Keeps moving to the next segment until the current one reports closed, so a close
            // that races with a segment switch still ends on a closed segment.
            if(current.isClosed()) {
                return;
            }

            CacheState next = current.next();

            do {
                if(UnsafeHolder.unsafe.compareAndSwapObject(this, stateOffset, current, next)) {
                    break;
                }
            } while(UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset) == current);
        }
    }

    public final int size() {
        CacheState current = (CacheState)UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset);
        // Example: tail 5 and head 2 give 3. If the tail has wrapped to 1 while the head is
        // 0x3ffffffe, the masked difference is still 3.
        long state = UnsafeHolder.unsafe.getLongVolatile(current, CacheState.stateOffset);
        // The state packs the tail index in bits 30..59 and the head index in bits 0..29.
        return 0x3fffffff & (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state);
    }

    public final Object poll() {
        while(true) {
            CacheState current = (CacheState)UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset);
            Object element = current.poll();
            // FROZEN means this segment hands out no more elements, so the next segment is
            // installed and polled. Any other value is returned as is.
            if(element != CacheState.FROZEN) {
                return element;
            }

            CacheState next = current.next();

            do {
                if(UnsafeHolder.unsafe.compareAndSwapObject(this, stateOffset, current, next)) {
                    break;
                }
            } while(UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset) == current);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
