/*
 * Tests the three ways out of TaskCaptureActivity: camera capture, gallery pick and the close
 * item. The tests run with a plain Application and native graphics, so bitmaps, JPEG coding and
 * EXIF behave for real. start grants CAMERA before setup, and the camera's frame is the file named
 * by the camerax.stub.image system property. Each test reads the outcome from the ShadowActivity:
 * the result code, the data Uri and the task_capture_result_type and task_capture_display_name
 * extras.
 */
package com.valrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.valrirel.stubs.LocalDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCaptureActivityTest {

    private TaskCaptureActivity start() {
        // The permission is granted before the activity is built, so its startup finds camera
        // access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(TaskCaptureActivity.class).setup().get();
    }

    @Test
    public void captureReturnsTheFrameCroppedToThePreviewAndTurnedUpright() throws Exception {
        // A landscape 400x300 frame whose EXIF says it must be turned a quarter to stand upright.
        File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera-frame.jpg");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            // A blank 400x300 frame is enough, because the test checks only size and orientation.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(frame.getPath());
        // ROTATE_90 swaps width and height when the frame is turned upright: 400x300 becomes
        // 300x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        System.setProperty("camerax.stub.image", frame.getPath());

        TaskCaptureActivity activity = start();
        View preview = activity.findViewById(R.id.preview_view);
        activity.findViewById(R.id.capture_button).performClick();
        // This polls up to 500 times at 10 ms, about 5 s, running the main looper between sleeps
        // so the saved photo's result is delivered.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("camera", result.getStringExtra("task_capture_result_type"));
        // The result's data Uri is a file path, and the display name is that file's name.
        File photo = new File(result.getData().getPath());
        assertEquals(photo.getName(), result.getStringExtra("task_capture_display_name"));
        // Upright the frame is 300 wide; the crop keeps the preview's width to height.
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(300, saved.getWidth());
        // The upright frame is 300x400, and the crop keeps width 300 and the preview's
        // proportions. For example, a 480x360 preview gives 300 × 360 / 480 = 225. The tolerance
        // of 1 allows for rounding to whole pixels.
        assertEquals(300.0 * preview.getHeight() / preview.getWidth(), saved.getHeight(), 1.0);
    }

    @Test
    public void galleryPickReturnsTheImageWithItsDisplayName() throws Exception {
        // An empty "task board.jpg" under Pictures in a folder registered with
        // LocalDocumentsProvider; its document Uri is what a picker would hand back.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        new File(root, "Pictures").mkdirs();
        new File(root, "Pictures/task board.jpg").createNewFile();
        LocalDocumentsProvider.register(root);
        Uri picked = LocalDocumentsProvider.documentUri(LocalDocumentsProvider.AUTHORITY, "Pictures/task board.jpg");

        TaskCaptureActivity activity = start();
        activity.findViewById(R.id.gallery_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The gallery button starts ACTION_GET_CONTENT for a result, and the test answers it
        // directly with receiveResult.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(picked, result.getData());
        assertEquals("gallery", result.getStringExtra("task_capture_result_type"));
        // The display name matches the document's file name, space included.
        assertEquals("task board.jpg", result.getStringExtra("task_capture_display_name"));
    }

    @Test
    public void closeReturnsCanceled() {
        TaskCaptureActivity activity = start();
        // Closing from the menu finishes the screen with RESULT_CANCELED.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
