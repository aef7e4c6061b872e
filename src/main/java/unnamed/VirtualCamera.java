/*
 * Presents a shared CameraBackend as a separate camera. Camera control and info are forwarding
 * wrappers built once from the underlying camera, and state is read straight from it. Single
 * use-case changes go to the UseCaseListener rather than to the camera. Batch attach and detach
 * are rejected, and isEnabled reports false.
 */
package unnamed;

import java.util.ArrayList;

public final class VirtualCamera implements CameraBackend {
    public final CameraBackend mCamera;
    public final ForwardingCameraControl mCameraControl;
    public final ForwardingCameraInfo mCameraInfo;
    public final UseCaseListener mUseCaseAttachState;

    public VirtualCamera(CameraBackend camera, UseCaseListener useCaseListener, ControlCallback controlCallback) {
        this.mCamera = camera;
        this.mUseCaseAttachState = useCaseListener;
        // The wrappers are created once here, so getCameraControl and getCameraInfo return the
        // same objects on every call.
        this.mCameraControl = new ForwardingCameraControl(camera.getCameraControl(), controlCallback);
        this.mCameraInfo = new ForwardingCameraInfo(camera.getCameraInfo());
    }

    @Override
    public void attachUseCase(CameraUseCase useCase) {
        // Use-case changes must happen on the main thread; checkMainThread runs before the
        // listener sees any change.
        ThreadChecks.checkMainThread();
        this.mUseCaseAttachState.attachUseCase(useCase);
    }

    @Override
    public void detachUseCase(CameraUseCase useCase) {
        ThreadChecks.checkMainThread();
        this.mUseCaseAttachState.detachUseCase(useCase);
    }

    @Override
    public void attachUseCases(ArrayList arrayList) {
        // Only the single-use-case methods are supported; lists must be attached one at a time
        // through attachUseCase.
        throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
    }

    @Override
    public CameraInfoBase getCameraInfo() {
        return this.mCameraInfo;
    }

    @Override
    public CameraControlBase getCameraControl() {
        return this.mCameraControl;
    }

    @Override
    public StateObservable getCameraState() {
        return this.mCamera.getCameraState();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void removeUseCase(CameraUseCase useCase) {
        ThreadChecks.checkMainThread();
        this.mUseCaseAttachState.removeUseCase(useCase);
    }

    @Override
    public void updateUseCase(CameraUseCase useCase) {
        ThreadChecks.checkMainThread();
        this.mUseCaseAttachState.updateUseCase(useCase);
    }

    @Override
    public void detachUseCases(ArrayList arrayList) {
        throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
    }
}
