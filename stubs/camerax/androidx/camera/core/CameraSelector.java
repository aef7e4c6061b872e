// Stand-in for CameraX: selects the camera to bind. The stand-in has one camera, the back camera,
// whose frames come from the image file named by camerax.stub.image.
package androidx.camera.core;

/**
 * This stub only has the back camera, unlike CameraX, which also has DEFAULT_FRONT_CAMERA and a
 * Builder.
 */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
