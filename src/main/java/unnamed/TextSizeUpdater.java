package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Run before a settings row is drawn: sizes the row's icon to the line height of its text, so
 * that the icon matches the text at any font scale.
 */
public final class TextSizeUpdater implements Runnable {
   public final TextView text;
   public final TextView measured;
   public final ImageView icon;

   public TextSizeUpdater(TextView text, TextView measured, ImageView icon) {
      this.text = text;
      this.measured = measured;
      this.icon = icon;
   }

   @Override
   public void run() {
      int size = Math.max(this.text.getLineHeight(), this.measured.getLineHeight());
      ViewGroup.LayoutParams params = this.icon.getLayoutParams();
      if (params != null && (params.width != size || params.height != size)) {
         params.width = size;
         params.height = size;
         this.icon.setLayoutParams(params);
      }
   }
}
