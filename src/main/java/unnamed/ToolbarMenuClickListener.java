/*
 * Builds one menu item from the toolbar's context and title at construction and, on each click,
 * hands that same item to the window callback with feature id 0 when a callback exists and the
 * wrapper is ready.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class ToolbarMenuClickListener implements View.OnClickListener {
    public final ToolbarWrapper wrapper;
    public final SimpleMenuItem menu;

    public ToolbarMenuClickListener(ToolbarWrapper wrapper) {
        this.wrapper = wrapper;
        Context ctx = wrapper.toolbar.getContext();
        CharSequence title = wrapper.title;
        SimpleMenuItem menuItem = new SimpleMenuItem();
        // 4096 = KeyEvent.META_CTRL_ON
        menuItem.numericModifiers = 4096;
        menuItem.alphabeticModifiers = 4096;
        menuItem.iconTintList = null;
        menuItem.iconTintMode = null;
        menuItem.hasIconTint = false;
        menuItem.hasIconTintMode = false;
        menuItem.flags = 16;
        menuItem.context = ctx;
        menuItem.title = title;
        this.menu = menuItem;
    }

    @Override
    public final void onClick(View v) {
        ToolbarWrapper wrapper = this.wrapper;
        Window.Callback callback = wrapper.windowCallback;
        // A click before the wrapper is ready, or with no callback set, is dropped.
        if (callback != null && wrapper.ready) {
            callback.onMenuItemSelected(0, this.menu);
        }
    }
}
