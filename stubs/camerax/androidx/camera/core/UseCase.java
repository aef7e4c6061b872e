// Stand-in for CameraX (androidx.camera is served by no registry): the base of the use cases that
// TaskCaptureActivity binds. While bound it holds "the camera": the image file that the run names
// in the system property camerax.stub.image (see ProcessCameraProvider), and the group's view port.
package androidx.camera.core;

import java.io.File;

public abstract class UseCase {
    File source;
    ViewPort viewPort;

    /** Called by ProcessCameraProvider.bindToLifecycle. */
    public void bindToCamera(File source, ViewPort viewPort) {
        this.source = source;
        this.viewPort = viewPort;
    }

    /** Called when the bound lifecycle is destroyed. */
    public void unbindFromCamera() {
        source = null;
        viewPort = null;
    }
}
