/*
 * Interface for an image source that hands out camera images, exposes its Surface, size, format
 * and image limit, and notifies a listener on a chosen executor.
 */
package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

public interface ImageReaderProxy {
    CameraImage acquireLatestImage();

    CameraImage acquireNextImage();

    void close();

    void flush();

    int getFormat();

    int getHeight();

    int getMaxImages();

    Surface getSurface();

    int getWidth();

    void setOnImageAvailableListener(
            ImageListener listener,
            Executor executor
    );
}
