/*
 * Keeps back navigation from leaving the screen for as long as the callback stays enabled.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

/**
 * Back-press handler of a screen the user may not leave backwards: kind 0 the forced update, which
 * must not lead into the app, kind 1 the sign-in screen, whose screens behind it need a signed-in
 * user. While enabled it takes the press and does nothing with it.
 */
public final class BackPressCallback extends OnBackPressedCallback {
   public final byte kind;

   /**
    * enabled goes to OnBackPressedCallback; while it is false, the dispatcher passes the press on
    * to other callbacks or to the default back handling.
    */
   public BackPressCallback(byte kind, boolean enabled) {
      super(enabled);
      this.kind = kind;
   }

   @Override
   public void handleOnBackPressed() {
   }
}
