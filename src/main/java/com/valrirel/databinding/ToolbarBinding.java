package com.valrirel.databinding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.valrirel.R;

/** View binding of layout toolbar (the toolbar included by the screens as toolbar_include). */
public final class ToolbarBinding {
    private final MaterialToolbar rootView;
    public final TextView titleText;
    public final MaterialToolbar toolbar;

    private ToolbarBinding(MaterialToolbar rootView, TextView titleText, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    public MaterialToolbar getRoot() {
        return rootView;
    }

    public static ToolbarBinding bind(View rootView) {
        TextView titleText = rootView.findViewById(R.id.title_text);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title_text));
        }
        MaterialToolbar toolbar = (MaterialToolbar) rootView;
        return new ToolbarBinding(toolbar, titleText, toolbar);
    }
}
