/*
 * Layout cursor that hands out views one position at a time. currentPosition and direction mark
 * the next position. Views come from a view pool when scrapViews is null, and otherwise only from
 * that scrap list. After a scrap view is taken, assignPositionAfter moves the cursor to the
 * nearest remaining scrap position in the direction of travel.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class ViewRecycler {
    public int currentPosition;
    public int direction;
    public int firstVisiblePosition;
    public boolean isLayoutEnd;
    public int itemCount;
    public int lastVisiblePosition;
    public int offset;
    public List scrapViews;
    public int spanCount;
    public int stepSize;
    public int scrapCount;
    public boolean reuseEnabled;

    public final void assignPositionAfter(View view) {
        int size = this.scrapViews.size();
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int index = 0; index < size; index++) {
            View candidate = ((ItemHolder) this.scrapViews.get(index)).itemView;
            ItemLayoutParams layoutParams = (ItemLayoutParams) candidate.getLayoutParams();
            // Skips the view just handed out and any removed item.
            if (candidate != view && !layoutParams.holder.isRemoved()) {
                // Multiplying by direction makes positions ahead of the cursor positive either
                // way. With cursor 5 and direction -1, a view at 3 gives distance 2, and one at 7
                // gives -2 and is skipped.
                int distance = (layoutParams.holder.getLayoutPosition() - this.currentPosition) * this.direction;
                if (distance >= 0 && distance < closestDistance) {
                    // Distance 0 cannot be beaten, so the scan stops early.
                    if (distance == 0) {
                        closest = candidate;
                        break;
                    }
                    closest = candidate;
                    closestDistance = distance;
                }
            }
        }
        if (closest == null) {
            // -1 marks that no unremoved scrap view lies ahead.
            this.currentPosition = -1;
        } else {
            this.currentPosition = ((ItemLayoutParams) closest.getLayoutParams()).holder.getLayoutPosition();
        }
    }

    public final View getNextView(ViewPool viewPool) {
        List list = this.scrapViews;
        if (list == null) {
            // Without scrap, the pool supplies the view and the cursor steps by direction.
            View view = viewPool.getViewForPosition(this.currentPosition);
            this.currentPosition += this.direction;
            return view;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            View scrapView = ((ItemHolder) this.scrapViews.get(i)).itemView;
            ItemLayoutParams layoutParams = (ItemLayoutParams) scrapView.getLayoutParams();
            if (!layoutParams.holder.isRemoved() && this.currentPosition == layoutParams.holder.getLayoutPosition()) {
                assignPositionAfter(scrapView);
                return scrapView;
            }
        }
        // null means no unremoved scrap view sits at the current position.
        return null;
    }
}
