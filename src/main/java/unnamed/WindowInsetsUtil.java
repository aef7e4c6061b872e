/*
 * Routes window insets through listeners stored as view tags, and computes system window insets
 * through a compat insets wrapper.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.valrirel.R;

public abstract class WindowInsetsUtil {
    public static void dispatchApplyWindowInsets(WindowInsets windowInsets, View view) {
        // Only a listener stored under the animation-callback tag receives the insets; with none,
        // the call does nothing.
        View.OnApplyWindowInsetsListener onApplyWindowInsetsListener = (View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback);
        if (onApplyWindowInsetsListener != null) {
            onApplyWindowInsetsListener.onApplyWindowInsets(view, windowInsets);
        }
    }

    public static InsetsCompat computeInsets(View view, InsetsCompat insets, Rect rect) {
        WindowInsets windowInsets = insets.toWindowInsets();
        if (windowInsets != null) {
            return InsetsCompat.fromWindowInsets(view.computeSystemWindowInsets(windowInsets, rect), view);
        }
        // When the compat insets have no platform form, rect is emptied and the insets are
        // returned unchanged.
        rect.setEmpty();
        return insets;
    }

    public static void setCompatInsetsListener(View view, InsetsListener listener) {
        InsetsListenerAdapter adapter = null;
        if (listener != null) {
            adapter = new InsetsListenerAdapter(view, listener);
        }
        // Below API 30 the adapter is also stored under its own tag; a null listener stores null
        // there.
        if (Build.VERSION.SDK_INT < 30) {
            view.setTag(R.id.tag_on_apply_window_listener, adapter);
        }
        // While the compat-dispatch tag is set, the view's platform listener is left alone.
        // Otherwise a null listener falls back to the animation-callback listener.
        if (view.getTag(R.id.tag_compat_insets_dispatch) == null) {
            if (adapter != null) {
                view.setOnApplyWindowInsetsListener(adapter);
            } else {
                view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback));
            }
        }
    }
}
