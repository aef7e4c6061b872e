/*
 * Defers a single callback to be run later. kind picks how target, code and payload are read: a
 * capture listener's start or completion, a capture sequence abort, a camera device error,
 * delivery of a result held by a result registry, or an intent sender failure reported as a
 * result. All fields are final and set by either constructor, so each instance performs one fixed
 * dispatch each time it runs.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

public final class CallbackRunnable implements Runnable {
    public final byte kind;
    public final Object target;
    public final int code;
    public final Object payload;

    public CallbackRunnable(byte kind, int code, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CaptureListener) this.target).onCaptureCompleted(this.code, (ContextKey2) this.payload);
                return;
            case 1:
                ((CaptureListener) this.target).onCaptureStarted(this.code, (ImageMetadata) this.payload);
                return;
            case 2:
                CaptureSessionCallbackHolder sessionHolder = (CaptureSessionCallbackHolder) this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.payload;
                ((CameraCaptureSession.CaptureCallback) sessionHolder.callback).onCaptureSequenceAborted(cameraCaptureSession, this.code);
                return;
            case 3:
                DeviceCallbackHolder deviceHolder = (DeviceCallbackHolder) this.target;
                CameraDevice cameraDevice = (CameraDevice) this.payload;
                ((CameraDevice.StateCallback) deviceHolder.callback).onError(cameraDevice, this.code);
                return;
            case 4:
                ResultRegistry registry = (ResultRegistry) this.target;
                Object result = ((PendingResult) this.payload).value;
                String key = (String) registry.requestCodeToKey.get(this.code);
                // A request code with no registered key drops the result without effect.
                if (key != null) {
                    CallbackEntry entry = (CallbackEntry) registry.keyToCallback.get(key);
                    if ((entry != null ? entry.callback : null) != null) {
                        ResultCallback callback = entry.callback;
                        // remove both tests and clears the launched mark, so the callback fires
                        // only for a key currently marked launched, once per mark.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(result);
                            return;
                        }
                        return;
                    }
                    // With no registered callback, the result is parked in parsedPendingResults
                    // under the key, and any entry for it in pendingResults is dropped.
                    registry.pendingResults.remove(key);
                    registry.parsedPendingResults.put(key, result);
                    return;
                }
                return;
            default:
                ResultRegistry registry2 = (ResultRegistry) this.target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.payload;
                // The exception travels as an extra on an intent with the sender-request action,
                // dispatched under code with result code 0.
                registry2.dispatchResult(this.code, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                return;
        }
    }

    /**
     * Takes the same fields in a different argument order; the payload is typed AutoCloseable,
     * which fits the session and device payloads of kinds 2 and 3.
     */
    public CallbackRunnable(Object target, AutoCloseable payload, int code, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }
}
