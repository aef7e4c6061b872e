/*
 * Applies a theme choice from the settings screen. Invoking it stores the mode's key in the prefs
 * file, updates the theme row's label and switches AppCompat's night mode for the whole app.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.valrirel.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A choice in the settings' options dialogs (kind 3, its only kind: the theme): the mode is stored
 * as theme_mode, applied and shown.
 */
public final class OptionAction implements Function0 {
   public final byte kind;
   public final SettingsActivity activity;
   public final ThemeMode mode;

   public OptionAction(SettingsActivity activity, ThemeMode mode, byte kind) {
      this.kind = kind;
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public Object invoke() {
      SettingsActivity activity = this.activity;
      ThemeMode mode = this.mode;
      SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
      // apply writes to disk in the background, so the dialog is not held up.
      prefs.edit().putString("theme_mode", mode.key).apply();
      activity.binding.themeValue.setText(activity.getString(mode.labelRes));
      // setDefaultNightMode can recreate running activities, so it comes last, after the stored
      // key and the label.
      AppCompatDelegate.setDefaultNightMode(mode.nightMode);
      return Unit.INSTANCE;
   }
}
