// Stand-in for CameraX: the preview use case. When bound it hands the camera's frame source to its
// surface provider (PreviewView shows that image).
package androidx.camera.core;

import java.io.File;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (source != null && surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(source);
        }
    }

    @Override
    public void bindToCamera(File source, ViewPort viewPort) {
        super.bindToCamera(source, viewPort);
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(source);
        }
    }

    /** Receives the frames to show: here the image file the stand-in camera reads. */
    public interface SurfaceProvider {
        void onSurfaceRequested(File frameSource);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
