/*
 * Holds the main screen's views: the camera image button, the file list, the tab bar and three
 * nested bindings. The notification area comes as a NotificationAreaBinding, while the toolbar and
 * the update banner share the ToolbarBinding type. The constructor stores its arguments only, so
 * every reference is whatever the caller passed.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

/** View binding of activity_main. */
public final class ActivityMainBinding {
    public final RelativeLayout root;
    public final ImageButton smartCameraButton;
    public final RecyclerView fileList;
    public final NotificationAreaBinding notificationArea;
    public final TabLayout tabLayout;
    public final ToolbarBinding toolbarInclude;
    public final ToolbarBinding updateBanner;

    public ActivityMainBinding(RelativeLayout root, ImageButton smartCameraButton, RecyclerView fileList,
            NotificationAreaBinding notificationArea, TabLayout tabLayout, ToolbarBinding toolbarInclude,
            ToolbarBinding updateBanner) {
        this.root = root;
        this.smartCameraButton = smartCameraButton;
        this.fileList = fileList;
        this.notificationArea = notificationArea;
        this.tabLayout = tabLayout;
        this.toolbarInclude = toolbarInclude;
        this.updateBanner = updateBanner;
    }
}
