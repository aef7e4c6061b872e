// Stand-in for CameraX: metadata of a captured frame.
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise degrees that turn the frame upright. */
    int getRotationDegrees();
}
