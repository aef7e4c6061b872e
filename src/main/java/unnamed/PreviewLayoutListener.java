/*
 * Waits for the preview's first layout with a nonzero width and height, then detaches itself and
 * binds the capture activity's camera use cases exactly once.
 */
package unnamed;

import android.view.View;

import com.valrirel.TaskCaptureActivity;

/**
 * Binds the camera of the task capture screen once its preview has been laid out with a size;
 * before that the preview has no view port to share with the capture.
 */
public final class PreviewLayoutListener implements View.OnLayoutChangeListener {
    public final TaskCaptureActivity activity;

    public PreviewLayoutListener(TaskCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero-sized pass is skipped, which leaves the listener attached for the next layout.
        if (right == left || bottom == top) {
            return;
        }
        view.removeOnLayoutChangeListener(this);
        activity.bindCameraUseCases();
    }
}
