/*
 * Passes each total capture result to the CaptureResultHandler held as the holder's delegate and
 * answers false; a delegate of any other type makes onResult throw ClassCastException.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public final class CaptureResultForwarder implements CaptureResultCallback {

    public final CaptureCallbackHolder holder;

    public CaptureResultForwarder(CaptureCallbackHolder callbackHolder) {
        this.holder = callbackHolder;
    }

    @Override
    public final boolean onResult(TotalCaptureResult result) {
        ((CaptureResultHandler) this.holder.delegate).handleResult(result);
        return false;
    }
}
