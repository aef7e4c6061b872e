/*
 * A plain holder with final fields; a null iconRes stands for no icon, and action is a no-argument
 * function run when the choice is made.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** One choice of an options dialog: its label, an optional icon, what choosing it does, and whether it is the current one. */
public final class OptionItem {
   public final String label;
   public final Integer iconRes;
   public final Function0 action;
   public final boolean selected;

   public OptionItem(String label, Integer iconRes, Function0 action, boolean selected) {
      this.label = label;
      this.iconRes = iconRes;
      this.action = action;
      this.selected = selected;
   }
}
