// Stand-in for CameraX: the camera that ProcessCameraProvider.bindToLifecycle returns;
// TaskCaptureActivity only keeps it.
package androidx.camera.core;

/**
 * This stub declares no methods, unlike CameraX's Camera, which offers getCameraControl and
 * getCameraInfo.
 */
public interface Camera {
}
