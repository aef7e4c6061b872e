/*
 * Reads the data buffered for an Http2Stream, using the stream object as both lock and wait
 * monitor. read blocks until bytes, end of stream or an error appear. It credits consumed bytes
 * back to the connection and, in batches, to the stream's flow-control window. close discards
 * unread bytes, credits them back, wakes blocked readers and lets the stream cancel itself if
 * needed.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;

public final class PipeSource implements Source {
    public final Http2Stream pipe;
    public final Buffer sinkBuffer;
    public final Buffer sourceBuffer;
    public final long readLimit;
    /**
     * True once no more data will arrive; while it is set, read does not report a stream error
     * code.
     */
    public boolean finished;
    public boolean closed;

    @Override
    public Timeout timeout() {
        return this.pipe.readTimeout;
    }

    public final void sendWindowUpdate(final long contributedBytes) {
        this.pipe.connection.sendConnectionWindowUpdate(contributedBytes);
    }

    @Override
    public void close() {
        Http2Stream pipe = this.pipe;
        long remaining;
        synchronized (pipe) {
            this.closed = true;
            Buffer buffered = this.sourceBuffer;
            // Bytes dropped unread are still credited to the connection window, as a read of them
            // would have done.
            remaining = buffered.size;
            buffered.clear();
            pipe.notifyAll();
        }

        if (remaining > 0L) {
            this.sendWindowUpdate(remaining);
        }

        this.pipe.cancelIfNeeded();
    }

    @Override
    public long read(final Buffer sink, long byteCount) {
        IOException pipeError;
        long readResult;
        boolean waited;

        do {
            Http2Stream pipe = this.pipe;
            synchronized(pipe) {
                pipe.readTimeout.enter();

                try {
                    // An error is reported only when the stream has not finished; the stored
                    // exception is preferred over a reset exception built from the error code.
                    if (pipe.getErrorCode() != null && !this.finished) {
                        pipeError = pipe.errorException;
                        if (pipeError == null) {
                            pipeError = new StreamResetException(Objects.requireNonNull(pipe.getErrorCode()));
                        }
                    } else {
                        pipeError = null;
                    }

                    if (this.closed) {
                        throw sneakyThrow(new IOException("stream closed"));
                    }

                    Buffer buffered = this.sourceBuffer;
                    long available = buffered.size;
                    waited = false;
                    // Buffered bytes are returned even when an error is pending; the error
                    // surfaces only once the buffer is empty.
                    if (available > 0L) {
                        readResult = buffered.read(sink, Math.min(byteCount, available));
                        pipe.bytesRead = pipe.bytesRead + readResult;
                        long readBytesDelta = pipe.bytesRead - pipe.unacknowledgedBytesRead;
                        // Stream window updates are batched: one is sent once unacknowledged reads
                        // reach half the peer's initial window, e.g. 32767 bytes for a window of
                        // 65535.
                        if (pipeError == null && readBytesDelta >= (long)(pipe.connection.peerSettings.getInitialWindowSize() / 2)) {
                            pipe.connection.writeWindowUpdate(pipe.id, readBytesDelta);
                            pipe.unacknowledgedBytesRead = pipe.bytesRead;
                        }
                    } else {
                        // With nothing buffered, a stream that is unfinished and error-free waits
                        // for a notify, and the outer loop rechecks everything after waking; a
                        // finished stream returns -1 at once.
                        if (!this.finished && pipeError == null) {
                            try {
                                pipe.wait();
                                waited = true;
                            } catch (InterruptedException interrupted) {
                                Thread.currentThread().interrupt();
                                throw sneakyThrow(new InterruptedIOException());
                            }
                        }
                        readResult = -1L;
                    }
                } finally {
                    pipe.readTimeout.exit();
                }

            }

        } while(waited);

        if (readResult != -1L) {
            this.sendWindowUpdate(readResult);
            return readResult;
        } else if (pipeError != null) {
            throw sneakyThrow(pipeError);
        } else {
            return -1L;
        }
    }

    public PipeSource(final Http2Stream pipe, final long limit, final boolean finished) {
        super();
        this.pipe = pipe;
        this.readLimit = limit;
        this.finished = finished;
        this.sinkBuffer = new Buffer();
        this.sourceBuffer = new Buffer();
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T lets the checked exception pass unchanged, and the
        // RuntimeException return type lets call sites write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
