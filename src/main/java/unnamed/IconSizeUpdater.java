/*
 * A Runnable for a settings row that sets its ImageView's layout size from the line heights of two
 * TextViews and the drawable's aspect ratio.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Run before a settings row is drawn: sizes the row's icon to the line height of its text, so
 * that the icon matches the text at any font scale. The icon's image (a word) is as high as the
 * line and keeps its proportions; the icon's padding is added around it.
 */
public final class IconSizeUpdater implements Runnable {
   public final TextView text;
   public final TextView measured;
   public final ImageView icon;

   public IconSizeUpdater(TextView text, TextView measured, ImageView icon) {
      this.text = text;
      this.measured = measured;
      this.icon = icon;
   }

   @Override
   public void run() {
      // The taller of the two line heights is used, so the icon fits whichever text is larger.
      int size = Math.max(this.text.getLineHeight(), this.measured.getLineHeight());
      int wordWidth = size;
      Drawable drawable = this.icon.getDrawable();
      // A missing drawable, or one without an intrinsic size, leaves the image square.
      if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
         // Example: size 40 and a 120×60 drawable give a wordWidth of 80. With padding 4 on each
         // side, the params become 88 wide by 48 high.
         wordWidth = Math.round((float) size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
      }
      int width = wordWidth + this.icon.getPaddingLeft() + this.icon.getPaddingRight();
      int height = size + this.icon.getPaddingTop() + this.icon.getPaddingBottom();
      ViewGroup.LayoutParams params = this.icon.getLayoutParams();
      // Params are reassigned only on change, since setLayoutParams requests a new layout. Null
      // params are left alone.
      if (params != null && (params.width != width || params.height != height)) {
         params.width = width;
         params.height = height;
         this.icon.setLayoutParams(params);
      }
   }
}
