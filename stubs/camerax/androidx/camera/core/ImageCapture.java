// Stand-in for CameraX: the still-capture use case. takePicture "takes" the picture from the bound
// camera's image file (system property camerax.stub.image): the frame is that file's JPEG, its
// rotation the file's EXIF orientation, its crop rect the bound view port's aspect ratio filled
// and centred in the upright frame. The callback runs on the executor given; unbound, or with an
// unreadable file, the capture fails through onError as CameraX reports it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Rational;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    ImageCapture() {
    }

    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;

    /** Captures one frame. */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        File frameSource = source;
        ViewPort frameViewPort = viewPort;
        executor.execute(() -> {
            if (frameSource == null) {
                callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null));
                return;
            }
            FileImage image;
            try {
                image = new FileImage(frameSource, frameViewPort);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Cannot read the camera image " + frameSource, e));
                return;
            }
            callback.onCaptureSuccess(image);
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** A frame read from the camera's image file. */
    static final class FileImage implements ImageProxy, ImageInfo {
        private byte[] jpeg;
        private final int rotationDegrees;
        private final Rect cropRect;

        FileImage(File file, ViewPort viewPort) throws IOException {
            jpeg = Files.readAllBytes(file.toPath());
            switch (new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: rotationDegrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotationDegrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotationDegrees = 270; break;
                default: rotationDegrees = 0;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            cropRect = crop(bounds.outWidth, bounds.outHeight, viewPort == null ? null : viewPort.getAspectRatio());
        }

        // The view port's ratio is the upright view's; a frame turned a quarter has it the other way.
        private Rect crop(int width, int height, Rational aspect) {
            if (aspect == null) {
                return new Rect(0, 0, width, height);
            }
            double ratio = rotationDegrees % 180 == 0 ? aspect.doubleValue()
                    : (double) aspect.getDenominator() / aspect.getNumerator();
            int cropWidth = width;
            int cropHeight = height;
            if ((double) width / height > ratio) {
                cropWidth = (int) Math.round(height * ratio);
            } else {
                cropHeight = (int) Math.round(width / ratio);
            }
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            return new Rect(left, top, left + cropWidth, top + cropHeight);
        }

        @Override
        public Bitmap toBitmap() {
            if (jpeg == null) {
                throw new IllegalStateException("Image is already closed");
            }
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }

        @Override
        public Rect getCropRect() {
            return new Rect(cropRect);
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return rotationDegrees;
        }

        @Override
        public void close() {
            jpeg = null;
        }
    }
}
