/*
 * Shows a single-choice list dialog built from OptionItem entries and attaches the listeners that
 * act on it. Labels and the checked row come from the items in list order, so the index a click
 * reports is also the index OptionClick reads back from the same list. DismissAction runs the
 * optional callback on every close, including the close that OptionClick triggers on a pick.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kotlin.jvm.functions.Function0;

/** The app's list dialogs. */
public final class Dialogs {
   private Dialogs() {
   }

   /**
    * A dialog of single choices, the current one checked: choosing one closes the dialog and runs
    * its action. onDismiss, when given, runs however the dialog closes.
    */
   public static AlertDialog showOptions(Activity activity, String title, List options, Function0 onDismiss) {
      String[] labels = new String[options.size()];
      // Stays -1, meaning no row is checked, when no item is selected; when several are selected,
      // the last one wins.
      int checked = -1;
      for (int i = 0; i < labels.length; i++) {
         OptionItem item = (OptionItem) options.get(i);
         labels[i] = item.label;
         if (item.selected) {
            checked = i;
         }
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
            .setSingleChoiceItems(labels, checked, new OptionClick(options));
      if (onDismiss != null) {
         builder.setOnDismissListener(new DismissAction(onDismiss));
      }
      return builder.show();
   }

   /** Runs the chosen option's action after closing the dialog. */
   static final class OptionClick implements DialogInterface.OnClickListener {
      final List options;

      OptionClick(List options) {
         this.options = options;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
         ((OptionItem) this.options.get(which)).action.invoke();
      }
   }

   static final class DismissAction implements DialogInterface.OnDismissListener {
      final Function0 action;

      DismissAction(Function0 action) {
         this.action = action;
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         this.action.invoke();
      }
   }
}
