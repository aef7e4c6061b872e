/*
 * Forwards alpha, translation, duration, listener and cancel calls to a view's
 * ViewPropertyAnimator through a weak reference, so holding the wrapper does not keep the view
 * alive. Once the view has been collected, every call does nothing.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {

    public final WeakReference<View> view;

    public ViewAnimatorWrapper(View v) {
        this.view = new WeakReference<>(v);
    }

    public final void animateAlpha(float alpha) {
        View view = this.view.get();
        if (view != null) {
            view.animate().alpha(alpha);
        }
    }

    public final void cancel() {
        View view = this.view.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public final void setDuration(long duration) {
        View view = this.view.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
    }

    public final void setListener(AnimatorListener listener) {
        View view = this.view.get();
        if (view != null) {
            if (listener != null) {
                // A non-null listener is wrapped in an AnimatorListenerBridge together with the
                // view; null clears the animator's listener.
                view.animate().setListener(new AnimatorListenerBridge(listener, view));
                return;
            }
            view.animate().setListener(null);
        }
    }

    public final void animateTranslationY(float y) {
        View view = this.view.get();
        if (view != null) {
            view.animate().translationY(y);
        }
    }
}
