/*
 * Routes clicks on the main screen by kind: 0 asks the activity's view model to refresh, and every
 * other value, not only 1, calls startTaskRecognitionIfOnline on the same activity.
 */
package unnamed;

import android.view.View;

import com.valrirel.MainActivity;

/** Kind 0: the refresh button refreshes the list. Kind 1: the camera button opens task recognition. */
public final class ActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final byte kind;

    public ActivityClickListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.getViewModel().refresh();
                break;
            default:
                this.activity.startTaskRecognitionIfOnline();
                break;
        }
    }
}
