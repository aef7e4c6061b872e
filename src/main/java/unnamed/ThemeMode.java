/*
 * Maps each stored theme_mode string to a string resource for its label and an AppCompatDelegate
 * night mode constant. The values are fixed at construction, and the enum keeps no other state.
 */
package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

import com.valrirel.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app theme as stored under theme_mode in "prefs", with its label and AppCompat night mode. */
public enum ThemeMode {
   SYSTEM("system", R.string.theme_system, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
   LIGHT("light", R.string.theme_light, AppCompatDelegate.MODE_NIGHT_NO),
   DARK("dark", R.string.theme_dark, AppCompatDelegate.MODE_NIGHT_YES);

   /**
    * The list follows declaration order (SYSTEM, LIGHT, DARK), and any attempt to change it throws
    * UnsupportedOperationException.
    */
   public static final List<ThemeMode> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /**
    * key is the exact string stored in the preferences. A lookup by key has to match one of these
    * three.
    */
   public final String key;
   public final int labelRes;
   public final int nightMode;

   ThemeMode(String key, int labelRes, int nightMode) {
      this.key = key;
      this.labelRes = labelRes;
      this.nightMode = nightMode;
   }
}
