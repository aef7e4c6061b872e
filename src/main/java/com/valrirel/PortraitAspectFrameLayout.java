/*
 * Measures a FrameLayout whose width is narrowed to a portrait share of the height whenever the
 * offered width exceeds the height; otherwise it measures unchanged.
 */
package com.valrirel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class PortraitAspectFrameLayout extends FrameLayout {

    public PortraitAspectFrameLayout(Context context) {
        this(context, null);
    }

    public PortraitAspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // In landscape the width is limited to a 9:16 portrait ratio of the height.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(width > height) {
            // 0.5625 is 9/16, so a height of 1080 gives 607.5, which is truncated to 607.
            int portraitWidth = (int) (height * 0.5625f);
            // The clamp keeps the result from exceeding the offered width.
            if(portraitWidth > width) {
                portraitWidth = width;
            }

            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(portraitWidth, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
