/*
 * Formats an optional string resource and shows a system Toast. The requested duration only
 * chooses between the two system lengths.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: a message for the given time in ms, shown long from 3.5 s on (the system
 * offers only its short and long durations).
 */
public final class Toasts {
   private Toasts() {
   }

   public static void show(Context context, int messageRes, Object[] args, long durationMs) {
      show(context, context.getString(messageRes, args), durationMs);
   }

   public static void show(Context context, String message, long durationMs) {
      // Worked example: 3000 ms gives LENGTH_SHORT, while 3500 ms and above give LENGTH_LONG.
      Toast.makeText(context, message, durationMs >= 3500L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
   }
}
