/*
 * Answers inset queries by converting the app's type mask to platform inset types, reading the
 * wrapped platform WindowInsets and wrapping the result in InsetValues. Attaching a view does
 * nothing here.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class ApiWindowInsets extends WindowInsetsBase {
   public static final InsetsWrapper CONSUMED_INSETS;

   static {
      // Shared wrapper around the platform's consumed insets, with no view attached.
      CONSUMED_INSETS = InsetsWrapper.of(WindowInsets.CONSUMED, (View)null);
   }

   public ApiWindowInsets(InsetsWrapper wrapper, WindowInsets insets) {
      super(wrapper, insets);
   }

   @Override
   public InsetValues getInsetsIgnoringVisibility(int typeMask) {
      return InsetValues.from(this.platformInsets.getInsetsIgnoringVisibility(WindowInsetsTypes.toPlatform(typeMask)));
   }

   @Override
   public final void attachView(View view) {
   }

   @Override
   public InsetValues getInsets(int typeMask) {
      return InsetValues.from(this.platformInsets.getInsets(WindowInsetsTypes.toPlatform(typeMask)));
   }
}
