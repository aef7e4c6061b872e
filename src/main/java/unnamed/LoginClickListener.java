/*
 * Serves every clickable of the sign-in screen with one listener class, the kind byte picking the
 * action. Kind 0 starts sign-in, and each other kind picks a page name that is opened in the
 * browser.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valrirel.LoginActivity;

/**
 * Clicks on the sign-in screen: kind 0 the sign-in button; kinds 1 to 4 open the server's pages in
 * the browser (forgot password, user agreement, register, privacy policy).
 */
public final class LoginClickListener implements View.OnClickListener {
   public final byte kind;
   public final LoginActivity activity;

   public LoginClickListener(LoginActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      LoginActivity activity = this.activity;
      String page;
      switch (this.kind) {
      case 0:
         activity.attemptLogin();
         return;

      case 1:
         page = "forgot-password";
         break;

      case 2:
         page = "user-agreement";
         break;

      case 3:
         page = "register";
         break;

      // Kind 4 and any kind not listed above land here.
      default:
         page = "privacy-policy";
         break;
      }
      // The page name is appended to the base address with no separator added, so the page sits
      // below the base only when the base ends in a slash.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConfig.baseUrl() + page)));
   }
}
