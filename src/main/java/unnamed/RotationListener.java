/*
 * Stops the refresh button's repeating rotation only at the end of a turn, once the activity
 * reports that refreshing is over, so the button never halts mid-turn. The other animation
 * callbacks do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.valrirel.MainActivity;

/**
 * The refresh button's turning: at the end of each turn, once the refresh is over, the animation
 * stops and the button stands upright again.
 */
public final class RotationListener implements Animator.AnimatorListener {
    public final MainActivity activity;
    public final byte kind;

    public RotationListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        MainActivity activity = this.activity;
        // The identity check leaves alone any newer animator that has replaced this one.
        if (!activity.refreshing && activity.refreshAnimator == animation) {
            // Cleared first, so the field never points at a cancelled animator.
            activity.refreshAnimator = null;
            animation.cancel();
            View button = activity.refreshButton;
            if (button != null) {
                button.setRotation(0.0f);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
