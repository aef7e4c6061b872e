/*
 * Applies a saved capture to the task capture screen: kind 3 stores the file, uri and label as the
 * pending photo and switches the screen from camera mode to review mode. Any other kind does
 * nothing, so uri, label and file only matter for kind 3.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.valrirel.TaskCaptureActivity;
import com.valrirel.databinding.ActivityTaskCaptureBinding;

import java.io.File;

/**
 * Runs on the task capture screen's UI thread after a still capture was saved. Kind 3 shows the
 * saved photo in place of the live preview and keeps it as the pending photo, which the Retake
 * (CaptureButtonListener kind 2) and Continue (its last kind) buttons then discard or return.
 */
public final class CaptureResultRunnable implements Runnable {
    public final TaskCaptureActivity activity;
    public final Uri uri;
    public final String label;
    public final File file;
    public final byte kind;

    public CaptureResultRunnable(TaskCaptureActivity activity, Uri uri, String label, File file, byte kind) {
        this.activity = activity;
        this.uri = uri;
        this.label = label;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 3: {
                TaskCaptureActivity screen = this.activity;
                // The pending photo is set before the views change, so Retake or Continue pressed
                // as soon as they appear already find it.
                screen.pendingPhoto = new PendingPhoto(this.file, this.uri, this.label);
                ActivityTaskCaptureBinding binding = screen.binding;
                // decodeFile returns null when the file cannot be decoded, which leaves the image
                // view empty.
                binding.debugPreviewImage.setImageBitmap(BitmapFactory.decodeFile(this.file.getPath()));
                binding.debugPreviewImage.setVisibility(View.VISIBLE);
                // The preview, gallery and capture controls are hidden and Retake and Continue are
                // shown, so the two sets of controls are not visible together.
                binding.previewView.setVisibility(View.GONE);
                binding.galleryButton.setVisibility(View.GONE);
                binding.captureButton.setVisibility(View.GONE);
                binding.debugRetakeButton.setVisibility(View.VISIBLE);
                binding.debugContinueButton.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }
}
