/*
 * Wraps either an Android Surface (kind 0) or a CaptureSource (kind 1). getOutput converts a
 * surface through Async.fromSurface and returns a CaptureSource's output field. The Surface-only
 * constructor passes DEFAULT_SIZE with format 0, and the CaptureSource one passes
 * ImageFormat.PRIVATE.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.util.Size;
import android.view.Surface;

public final class SurfaceSource extends AwaitableHandle {

    public final byte kind;
    public final Object source;

    @Override
    public CaptureResultData getOutput() {
        switch (kind) {
            case 0:
                Surface surface;
                surface = (Surface) source;
                return Async.fromSurface(surface);
            default:
                return (((CaptureSource)source).output);
        }
    }

    public SurfaceSource(Surface surface) {

        super(DEFAULT_SIZE, 0);

        kind = 0;
        source = surface;
    }
    public SurfaceSource(Surface surface, Size size, int format) {
        super(size, format);
        kind = 0;
        source = surface;
    }

    public SurfaceSource(CaptureSource captureSource, Size size) {
        super(size, ImageFormat.PRIVATE);
        kind = 1;
        source = captureSource;
    }
}
