// Stand-in for CameraX: a captured frame as ImageCapture hands it to OnImageCapturedCallback.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageProxy extends AutoCloseable {
    /** The frame as stored (not turned by getImageInfo().getRotationDegrees()). */
    Bitmap toBitmap();

    /** The part of the frame inside the bound view port, in frame coordinates. */
    Rect getCropRect();

    ImageInfo getImageInfo();

    @Override
    void close();
}
