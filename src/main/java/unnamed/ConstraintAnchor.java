/*
 * Models one edge or point of a layout widget that can be tied to an anchor on another widget with
 * a margin. connect stores the target and adds this anchor to the target's dependents set, which
 * is created on demand. reset undoes that registration and clears the margins. goneMargin uses
 * Integer.MIN_VALUE to mean unset, and offset counts only after resolve marks the anchor resolved.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ConstraintAnchor {
    /**
     * Anchors whose target is this one; the field is null rather than empty when there are none,
     * because reset nulls the target's set once it empties.
     */
    public HashSet dependents = null;
    public int goneMargin;
    public int margin;
    public final Widget owner;
    public ConstraintAnchor target;
    public final int type;
    public SolverSlot solverVariable;

    public ConstraintAnchor(Widget owner, int type) {
        this.goneMargin = Integer.MIN_VALUE;
        this.owner = owner;
        this.type = type;
        this.margin = 0;
        this.goneMargin = Integer.MIN_VALUE;
    }

    /**
     * Reuses an existing solver slot by resetting it, and allocates one only on first use.
     */
    public final void resetSolverVariable() {
        SolverSlot slot = this.solverVariable;
        if (slot == null) {
            this.solverVariable = new SolverSlot(1);
        } else {
            slot.reset();
        }
    }

    /**
     * Passes the owner widget of each anchor that targets this one to CommonUtils.findDependents,
     * which fills arrayList; nothing happens when there are no dependents.
     */
    public final void collectDependents(int index, DependencyRun run, ArrayList arrayList) {
        HashSet hashSet = this.dependents;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                CommonUtils.findDependents(((ConstraintAnchor) it.next()).owner, index, arrayList, run);
            }
        }
    }

    /**
     * With margin 8 and goneMargin 16, a visible widget gets 16 when its target's owner is gone
     * and 8 when that owner is visible; a gone widget gets 0 whatever the margins.
     */
    public final int getMargin() {
        Widget widget = this.owner;
        // 8 is the gone visibility
        if (widget.visibility == 8) {
            return 0;
        }
        int goneMargin = this.goneMargin;
        if (goneMargin != Integer.MIN_VALUE) {
            ConstraintAnchor constraintAnchor = this.target;
            if (constraintAnchor != null && constraintAnchor.owner.visibility == 8) {
                return goneMargin;
            }
        }
        return this.margin;
    }

    /**
     * Returns 0 until resolve has been called, and again after reset.
     */
    public final int getResolvedOffset() {
        if (this.resolved) {
            return this.offset;
        }
        return 0;
    }

    /* Whether the opposite anchor of any dependent is connected. */
    public final boolean hasConnectedDependent() {
        HashSet hashSet = this.dependents;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                ConstraintAnchor constraintAnchor = (ConstraintAnchor) it.next();
                Widget widget = constraintAnchor.owner;
                int anchorType = constraintAnchor.type;
                ConstraintAnchor opposite;
                // Only ordinals 1 to 4 have an opposite anchor, paired with right, bottom, left
                // and top. For example, a dependent of ordinal 1 is checked through its widget's
                // right anchor.
                switch (Strings.ordinalOf(anchorType)) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        opposite = null;
                        break;
                    case 1:
                        opposite = widget.right;
                        break;
                    case 2:
                        opposite = widget.bottom;
                        break;
                    case 3:
                        opposite = widget.left;
                        break;
                    case 4:
                        opposite = widget.top;
                        break;
                    default:
                        throw new AssertionError(Strings.nameOf(anchorType));
                }
                if (opposite != null && opposite.isConnected()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean isConnected() {
        return this.target != null;
    }

    /**
     * Removes this anchor from its target's dependents and drops that set once it is empty, so
     * neither isConnected nor the target's hasConnectedDependent still sees the link.
     */
    public final void reset() {
        ConstraintAnchor constraintAnchor = this.target;
        if (constraintAnchor != null) {
            HashSet hashSet = constraintAnchor.dependents;
            if (hashSet != null) {
                hashSet.remove(this);
                if (this.target.dependents.size() == 0) {
                    this.target.dependents = null;
                }
            }
        }
        this.dependents = null;
        this.target = null;
        this.margin = 0;
        this.goneMargin = Integer.MIN_VALUE;
        this.resolved = false;
        this.offset = 0;
    }

    public final void resolve(int offset) {
        this.offset = offset;
        this.resolved = true;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Widget widget = this.owner;
        sb.append(widget.debugName);
        sb.append(":");
        sb.append(Strings.nameOf(this.type));
        return sb.toString();
    }

    /**
     * A null target disconnects instead. Because dependents is a HashSet, connecting twice to the
     * same target registers this anchor only once.
     */
    public final void connect(ConstraintAnchor constraintAnchor, int margin, int goneMargin) {
        if (constraintAnchor == null) {
            reset();
            return;
        }
        this.target = constraintAnchor;
        if (constraintAnchor.dependents == null) {
            constraintAnchor.dependents = new HashSet();
        }
        HashSet hashSet = this.target.dependents;
        if (hashSet != null) {
            hashSet.add(this);
        }
        this.margin = margin;
        this.goneMargin = goneMargin;
    }

    public int offset;
    public boolean resolved;
}
