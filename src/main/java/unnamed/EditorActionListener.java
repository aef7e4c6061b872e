/*
 * Ties the keyboard's done key on the password field to the login screen's sign-in.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valrirel.LoginActivity;

/** The keyboard's done action on the password field signs in. */
public final class EditorActionListener implements TextView.OnEditorActionListener {
   public final LoginActivity activity;

   public EditorActionListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Other actions keep their default handling.
      if (actionId != EditorInfo.IME_ACTION_DONE) {
         return false;
      }
      // Returning true marks the action as handled, so the keyboard's own done behaviour does not
      // also run.
      this.activity.attemptLogin();
      return true;
   }
}
