/*
 * When run, starts MainActivity from the held activity and then finishes that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.valrirel.MainActivity;

/**
 * Posted by the splash screen (kind 1, its only kind): moves on to the main screen, which sends a
 * signed-out user to sign in and a user with no folder to the folder setup, and closes the splash.
 */
public final class SplashNavigator implements Runnable {
   public final byte kind;
   public final Activity activity;

   public SplashNavigator(Activity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void run() {
      Activity activity = this.activity;
      activity.startActivity(new Intent(activity, MainActivity.class));
      // Finishing removes the splash from the back stack, so Back on the main screen does not
      // return to it.
      activity.finish();
   }
}
