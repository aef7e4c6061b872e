// Stand-in for CameraX: the frame-analysis use case. Once bound with an analyzer set, it hands the
// analyzer, on the analyzer's executor, the camera's frame: the image file the stand-in camera
// reads (as ImageCapture reads it). The file is a still picture, so it is handed over once per
// binding (or once when the analyzer is set on a bound use case).
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;

    ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        deliverFrame();
    }

    @Override
    public void bindToCamera(File source, ViewPort viewPort) {
        super.bindToCamera(source, viewPort);
        deliverFrame();
    }

    private void deliverFrame() {
        File frameSource = source;
        ViewPort frameViewPort = viewPort;
        Analyzer frameAnalyzer = analyzer;
        if (frameSource == null || frameAnalyzer == null) {
            return;
        }
        executor.execute(() -> {
            try {
                frameAnalyzer.analyze(new ImageCapture.FileImage(frameSource, frameViewPort));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the camera image " + frameSource, e);
            }
        });
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
