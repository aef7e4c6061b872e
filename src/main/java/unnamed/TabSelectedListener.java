/*
 * Turns a selected main-screen tab into a file category by its label, and publishes that
 * category's file type on the view model's querySignal.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;
import com.valrirel.MainActivity;

/** A chosen category tab becomes the current category, and the list shows its files. */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;
    public final byte kind;

    public TabSelectedListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        CharSequence text = tab.getText();
        // The category is found by label text, not by position. When fromLabel yields null, the
        // current category and the query are left as they are.
        FileCategory category = FileCategories.fromLabel(text != null ? text.toString() : null);
        if (category != null) {
            this.activity.currentCategory = category;
            this.activity.getViewModel().querySignal.setValue(category.fileType);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
