/*
 * Passes the outcome of a still capture on to CaptureTaskRunnable: a captured image goes to kind
 * 4, and an exception goes to kind 3.
 */
package unnamed;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

/**
 * The still capture's callback on the task capture screen (CaptureButtonListener kind 1). It runs
 * on the capture executor: a frame is saved by CaptureTaskRunnable kind 4, a failure is reported by
 * kind 3. handler holds the screen and the file name.
 */
public final class CaptureCallback extends ImageCapture.OnImageCapturedCallback {
    public final QrCodeAnalyzer handler;

    public CaptureCallback(QrCodeAnalyzer handler) {
        this.handler = handler;
    }

    @Override
    public void onCaptureSuccess(ImageProxy image) {
        // run is called directly, so the work happens on the callback's own thread before this
        // method returns.
        new CaptureTaskRunnable(this, image, (byte) 4).run();
    }

    @Override
    public void onError(ImageCaptureException exception) {
        new CaptureTaskRunnable(this, exception, (byte) 3).run();
    }
}
