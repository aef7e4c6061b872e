/*
 * Runnable that either reports a capture session as closed or carries out its close, chosen by the
 * type byte. The non-zero mode adds the session to the repository's closing set under that
 * repository's lock, closes the underlying camera session, and then queues a mode-0 task on the
 * session's executor, so the closed notification always comes after the close call.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

import java.util.LinkedHashSet;

public final class CaptureSessionTask implements Runnable {
    public final byte type;
    public final CaptureSessionImpl session;

    public CaptureSessionTask(CaptureSessionImpl session, byte type) {
        this.type = type;
        this.session = session;
    }

    @Override 
    public final void run() {
        switch (this.type) {
            case 0:
                this.session.notifyClosed(this.session);
                return;
            default:
                CaptureSessionImpl captureSession = this.session;
                captureSession.log("Session call super.close()");
                // Fails early if openCaptureSession has not yet produced sessionCompat, before any
                // repository state changes.
                GeneralUtils.checkNotNull(captureSession.sessionCompat, "Need to call openCaptureSession before using this API.");
                ActivitySendEmailBinding repository = captureSession.sessionRepository;
                // The set is guarded by the repository's first field used as a lock, and the
                // session is added before the device close runs.
                synchronized (repository.first) {
                    ((LinkedHashSet) repository.third).add(captureSession);
                }
                ((CameraCaptureSession) ((ConnectionProxy) captureSession.sessionCompat.wrapped).delegate).close();
                captureSession.executor.execute(new CaptureSessionTask(captureSession, (byte) 0));
                return;
        }
    }
}
