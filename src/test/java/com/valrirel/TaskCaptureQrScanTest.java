/*
 * Checks that a camera frame holding a QR code with a share link on the app's base URL makes
 * TaskCaptureActivity open ShareLinkActivity with that link as its data. No button press is
 * involved. The frame is drawn from a ZXing BitMatrix into a JPEG and given to the camera through
 * the camerax.stub.image property. noCamera clears that property after each test, so later tests
 * do not get this frame.
 */
package com.valrirel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.UrlConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCaptureQrScanTest {

    @After
    public void noCamera() {
        System.clearProperty("camerax.stub.image");
    }

    @Test
    public void scannedShareLinkOpensTheShareScreen() throws Exception {
        // Building the link on UrlConfig.baseUrl() puts it on the app's own server, with the share
        // path form.
        String link = UrlConfig.baseUrl() + "s/qrShare42";
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // The pixels are in row-major order: index i is column i % 300 and row i / 300, so i =
            // 301 is column 1, row 1.
            pixels[i] = code.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr-frame.jpg");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("camerax.stub.image", frame.getPath());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TaskCaptureActivity activity = Robolectric.buildActivity(TaskCaptureActivity.class).setup().get();
        // Nothing is clicked: the code is read from the preview alone, and the loop waits up to
        // about 5 s for the activity to finish.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The started intent must name ShareLinkActivity and carry the same Uri the QR code
        // encodes.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse(link), opened.getData());
    }
}
