// Stand-in for CameraX: the frame-analysis use case. TaskCaptureActivity binds it without an
// analyzer; Analyzer is the type its analysis handler has.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
