/*
 * Turns raw orientation degrees into one of the four Surface rotations. The result is kept in the
 * public rotation field, where the capture screen can read how the device is currently held.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

/** Follows how the device is held on the task capture screen, as a Surface rotation. */
public final class OrientationListener extends OrientationEventListener {
    /**
     * Stays ROTATION_0 until the first known reading; an unknown reading keeps the last value.
     */
    public int rotation = Surface.ROTATION_0;

    public OrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Each quarter turn covers 45 degrees either side; a device turned clockwise is a
        // display turned the other way (90 degrees gives ROTATION_270).
        if (orientation >= 45 && orientation < 135) {
            rotation = Surface.ROTATION_270;
        } else if (orientation >= 135 && orientation < 225) {
            rotation = Surface.ROTATION_180;
        } else if (orientation >= 225 && orientation < 315) {
            rotation = Surface.ROTATION_90;
        } else {
            // Covers 315 to 359 and 0 to 44 degrees, e.g. 350 gives ROTATION_0.
            rotation = Surface.ROTATION_0;
        }
    }
}
