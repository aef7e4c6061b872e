/*
 * Tracks whether one observer counts toward its group's active total. Each real change to active
 * moves the group's activeCount by one. When the total crosses zero, the group's onActive or
 * onInactive fires, and the group dispatches this toggle whenever it ends up active.
 */
package unnamed;

public final class CounterToggle {
    public boolean active;
    public final ItemGroup group;
    public int count;
    public final Observer item;

    public CounterToggle(ItemGroup itemGroup, Observer observer) {
        this.group = itemGroup;
        this.count = -1;
        this.item = observer;
    }

    public final void setActive(boolean active) {
        if (active != this.active) {
            this.active = active;
            int delta = active ? 1 : -1;
            ItemGroup itemGroup = this.group;
            int previous = itemGroup.activeCount;
            itemGroup.activeCount = delta + previous;
            // changingActiveState blocks re-entry: if onActive or onInactive toggles another
            // member, that nested call only updates activeCount. This loop then sees the new count
            // on its next pass and repeats until the count stops changing.
            if (!itemGroup.changingActiveState) {
                itemGroup.changingActiveState = true;
                try {
                    while (true) {
                        int current = itemGroup.activeCount;
                        if (previous == current) {
                            break;
                        }
                        boolean becameActive = false;
                        boolean becameInactive = previous > 0 && current == 0;
                        if (previous == 0 && current > 0) {
                            becameActive = true;
                        }
                        if (becameActive) {
                            itemGroup.onActive();
                        } else if (becameInactive) {
                            itemGroup.onInactive();
                        }
                        previous = current;
                    }
                } finally {
                    itemGroup.changingActiveState = false;
                }
            }
            if (this.active) {
                itemGroup.dispatch(this);
            }
        }
    }
}
