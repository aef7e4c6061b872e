/*
 * Each getter except the clock source returns the delegate's value whenever a delegate is wrapped.
 * Without one, mode is 1 and format, source and orientation are UNKNOWN. The clock source always
 * comes from the constructor, even when a delegate exists.
 */
package unnamed;

/**
 * Delegates to a wrapped {@link ImageMetadata} when present and falls back to fixed defaults otherwise.
 */
public final class FallbackMetadata implements ImageMetadata {
    public final ImageMetadata delegate;
    public final ClockSource fallbackSource;
    public final long fallbackTimestamp;

    public FallbackMetadata(ImageMetadata metadata, ClockSource source, long timestamp) {
        this.delegate = metadata;
        this.fallbackSource = source;
        this.fallbackTimestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        if(this.delegate != null) {
            return this.delegate.getTimestamp();
        } else if(this.fallbackTimestamp != -1) {
            return this.fallbackTimestamp;
        } else {
            Diagnostics.report("No timestamp is available.");
            return 0L;
        }
    }

    @Override
    public ClockSource getClockSource() {
        return this.fallbackSource;
    }

    @Override
    public int getMode() {
        return this.delegate != null?this.delegate.getMode():1;
    }

    @Override
    public CaptureFormat getFormat() {
        return this.delegate != null?this.delegate.getFormat():CaptureFormat.UNKNOWN;
    }

    @Override
    public ImageSource getSource() {
        return this.delegate != null?this.delegate.getSource():ImageSource.UNKNOWN;
    }

    @Override
    public ImageOrientation getOrientation() {
        return this.delegate != null?this.delegate.getOrientation():ImageOrientation.UNKNOWN;
    }
}
