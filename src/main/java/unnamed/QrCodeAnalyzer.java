/*
 * Converts each camera frame to a bitmap, feeds its pixels to the ZXing QR reader and passes any
 * decoded text on. The second constructor only stores values for capture code to read and leaves
 * onScanned null.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The task capture screen's camera companion. Built with a scan callback it is the QR analyzer of
 * the live frames: a frame holding a QR code hands the code's text to the callback (on the
 * analysis executor). Built as (activity, file name, 26) it holds what a still capture needs: the
 * screen and the name of the file to save the frame in (CaptureCallback and CaptureTaskRunnable
 * kind 4 read them).
 */
public final class QrCodeAnalyzer implements ImageAnalysis.Analyzer {
    public final Object owner;
    public final Object label;
    public final byte kind;
    public final Function1<? super String, Unit> onScanned;

    public QrCodeAnalyzer(Object owner, Object label, byte kind) {
        this.owner = owner;
        this.label = label;
        this.kind = kind;
        this.onScanned = null;
    }

    public QrCodeAnalyzer(Function1<? super String, Unit> onScanned) {
        this.owner = null;
        this.label = null;
        this.kind = 0;
        this.onScanned = onScanned;
    }

    @Override
    public void analyze(ImageProxy image) {
        Bitmap frame;
        try {
            // The bitmap is taken before the frame is closed, and the finally block closes the
            // frame even when the conversion throws.
            frame = image.toBitmap();
        } finally {
            // Closing hands the frame back to the camera for the next one.
            image.close();
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Holds one packed ARGB int per pixel, allocated anew for each frame; a 640 by 480 frame
        // gives 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        String text;
        try {
            // The hybrid binarizer turns luminance into black and white. The three caught
            // exceptions mean no code, a bad checksum or a code that cannot be parsed, and each
            // one ends the frame silently.
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException | ChecksumException | FormatException noCode) {
            // Most frames hold no readable code.
            return;
        }
        // Called for every frame in which a code decodes, so a code held in view is reported again
        // and again.
        onScanned.invoke(text);
    }
}
