/*
 * Maps a selected picker tab to a category by its position, then has the picker rebuild its list.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;
import com.valrirel.CloudFilePickerActivity;

/** The cloud file picker's type tabs (kind 0): the selected tab's category filters the list. */
public final class TabListener implements TabLayout.OnTabSelectedListener {
   public final CloudFilePickerActivity activity;
   public final byte kind;

   public TabListener(CloudFilePickerActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onTabSelected(TabLayout.Tab tab) {
      // Tab positions must follow the order of FileCategory.entries; a tab past the last entry
      // makes get throw.
      this.activity.sourceFilter = FileCategory.entries.get(tab.getPosition());
      this.activity.updateFileList();
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }

   /**
    * Reselecting the current tab does not rebuild the list.
    */
   @Override
   public void onTabReselected(TabLayout.Tab tab) {
   }
}
