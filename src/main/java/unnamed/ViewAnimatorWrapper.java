package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the view only weakly, so this wrapper does not keep it alive. Once the view has been
 * collected, every call does nothing.
 */
public final class ViewAnimatorWrapper {

    public final WeakReference<View> view;

    public ViewAnimatorWrapper(View v) {
        this.view = new WeakReference<>(v);
    }

    public final void animateAlpha(float alpha) {
        View _v = (View) this.view.get();
        if (_v != null) {
            _v.animate().alpha(alpha);
        }
    }

    public final void cancel() {
        View _v = (View) this.view.get();
        if (_v != null) {
            _v.animate().cancel();
        }
    }

    public final void setDuration(long duration) {
        View _v = (View) this.view.get();
        if (_v != null) {
            _v.animate().setDuration(duration);
        }
    }

    public final void setListener(AnimatorListener listener) {
        View _v = (View) this.view.get();
        if (_v != null) {
            // A null listener clears the earlier listener instead of wrapping null in a bridge.
            if (listener != null) {
                _v.animate().setListener(new AnimatorListenerBridge(listener, _v));
                return;
            }
            _v.animate().setListener(null);
        }
    }

    public final void animateTranslationY(float y) {
        View _v = (View) this.view.get();
        if (_v != null) {
            _v.animate().translationY(y);
        }
    }
}
