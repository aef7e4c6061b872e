// Stand-in for CameraX (androidx.camera is served by no registry) for the task photo screen.
// The run gives the camera its picture: the system property camerax.stub.image names an image
// file (JPEG; its EXIF orientation is the frame's rotation), e.g.
//   -Dcamerax.stub.image=/path/board.jpg   or   System.setProperty("camerax.stub.image", path)
// Without it (or with a missing file) there is no camera, and bindToLifecycle fails as CameraX does.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.List;

public final class ProcessCameraProvider {
    public static final String SOURCE_IMAGE_PROPERTY = "camerax.stub.image";

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once: the future is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(INSTANCE));
    }

    /** Binds the group's use cases to the back camera until the owner is destroyed. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        String path = System.getProperty(SOURCE_IMAGE_PROPERTY);
        File source = path == null ? null : new File(path);
        if (selector != CameraSelector.DEFAULT_BACK_CAMERA || source == null || !source.isFile()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        List<UseCase> useCases = group.getUseCases();
        for (UseCase useCase : useCases) {
            useCase.bindToCamera(source, group.getViewPort());
        }
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner lifecycleOwner) {
                for (UseCase useCase : useCases) {
                    useCase.unbindFromCamera();
                }
            }
        });
        return new Camera() {
        };
    }
}
