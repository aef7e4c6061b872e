/*
 * Holds the LinearLayout into which the main screen's notification lines are added.
 */
package unnamed;

import android.widget.LinearLayout;

/**
 * View binding of the main screen's notification area (layout notification_area, included as
 * notification_area_layout); its lines are added in code. The caller passes a kind byte as the
 * lambda classes do; a binding has one shape, so it is not kept.
 */
public final class NotificationAreaBinding {
    public final LinearLayout root;

    public NotificationAreaBinding(LinearLayout root, byte kind) {
        this.root = root;
    }
}
