// Stand-in for CameraX: the visible area that PreviewView reports once laid out. ImageCapture crops
// each frame to this aspect ratio (fill and centre, as the preview shows it).
package androidx.camera.core;

import android.util.Rational;

public final class ViewPort {
    private final Rational aspectRatio;

    public ViewPort(Rational aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** Width to height of the upright view. */
    public Rational getAspectRatio() {
        return aspectRatio;
    }
}
