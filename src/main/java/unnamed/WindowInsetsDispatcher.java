/*
 * Static helper that passes the insets to the view's dispatchApplyWindowInsets and returns its
 * result.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsDispatcher {

	public static WindowInsets dispatchWindowInsets(View v, WindowInsets insets) {
		int state = InsetsSupport.state;
		return v.dispatchApplyWindowInsets(insets);
	}
}
