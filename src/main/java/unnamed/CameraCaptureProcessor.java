/*
 * Turns each capture result into data, with reset and a completion check.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public interface CameraCaptureProcessor {
    CaptureResultData process(TotalCaptureResult result);

    void reset();

    boolean isComplete();
}
