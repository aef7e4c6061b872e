/*
 * Holds a layout anchor or, in a second form, a linked chain of anchors. The no-argument form
 * (kind 0) stores position, coordinate, direction and validity, and parentAnchor holds an rp0
 * helper that assignCoordinateFromPadding and assignFromView read to set the coordinate; reset()
 * returns it to unset. The five-argument form (kind 1) links to a parent AnchorInfo, and its
 * toString prints the chain as (position,coordinate) pairs from this node outward.
 */
package unnamed;

import android.view.View;

public final class AnchorInfo {
	public final byte kind;
        public int position;
        public int coordinate;
        public boolean valid;
		public Object parentAnchor;
        public boolean layoutFromEnd;

		public AnchorInfo() {
			this.kind = 0;
			this.reset();
		}

        public AnchorInfo(int position, int coordinate, boolean layoutFromEnd, boolean valid, AnchorInfo parentAnchor) {
			this.kind = 1;
			this.position = position;
			this.coordinate = coordinate;
			this.valid = valid;
			if (layoutFromEnd) {
				this.parentAnchor = parentAnchor;
			}
			else {
				// Without layoutFromEnd, the stored parent is parent.findNextAnchor(). A valid
				// parent gives null and ends the chain, while an invalid parent without
				// layoutFromEnd is skipped in favour of its own next anchor.
				this.parentAnchor = parentAnchor == null ? null : parentAnchor.findNextAnchor();
			}
            this.layoutFromEnd = layoutFromEnd;
        }

        public void reset() {
            // -1 and Integer.MIN_VALUE are the unset values for position and coordinate.
            this.position = -1;
            this.coordinate = Integer.MIN_VALUE;
            this.layoutFromEnd = false;
            this.valid = false;
        }

        public void assignCoordinateFromPadding() {
			rp0 helper = (rp0) this.parentAnchor;
            this.coordinate = this.layoutFromEnd
                    ? helper.i()
                    : helper.m();
        }

        public void assignFromView(View child, int position) {
			rp0 helper1 = (rp0) this.parentAnchor;
			int totalSpaceChange = Integer.MIN_VALUE == helper1.a
					? 0
					: helper1.n() - helper1.a;
			// A non-negative space change takes the child's edge directly. A negative change can
			// pull the coordinate back, as handled below.
			if (totalSpaceChange >= 0) {
				rp0 helper = (rp0) this.parentAnchor;
				if (layoutFromEnd) {
					rp0 helper2 = (rp0) this.parentAnchor;
					this.coordinate = helper.d(child)
							+ (Integer.MIN_VALUE == helper2.a ? 0 : helper2.n() - helper2.a);
				}
				else {
					this.coordinate = helper.g(child);
				}
				this.position = position;
				return;
			}
			this.position = position;
			if (layoutFromEnd) {
				rp0 helper = (rp0) this.parentAnchor;
				int prevLayoutEnd = helper.i() - totalSpaceChange;
				int childEnd = ((rp0) this.parentAnchor).d(child);
				int previousStart = prevLayoutEnd - childEnd;
				this.coordinate = ((rp0) this.parentAnchor).i() - previousStart;
				// A shift is possible only when previousStart is positive, and the forward shift
				// is capped at previousStart.
				if (previousStart > 0) {
					final int childSize = ((rp0) this.parentAnchor).e(child);
					final int estimatedChildStart = this.coordinate - childSize;
					final int layoutStart = ((rp0) this.parentAnchor).m();
					final int previousLayoutStart =
							layoutStart + Math.min(((rp0) this.parentAnchor).g(child) - layoutStart, 0);
					final int startReference =
							estimatedChildStart - previousLayoutStart;
					if (startReference < 0) {
						this.coordinate += Math.min(previousStart, -startReference);
					}
				}
			}
			else {
				rp0 helper = (rp0) this.parentAnchor;
				int childStart = helper.g(child);
				int startOffset = childStart - ((rp0) this.parentAnchor).m();
				this.coordinate = childStart;
				// Example: g=50 and m=10 give startOffset 40, and e=30 puts the child end at 80.
				// If i()=70, the change is -20 and d=90, then nextLayoutEnd is 0, prevLayoutEnd is
				// 70 and endReference is -10, so the coordinate moves from 50 to 40.
				if (startOffset > 0) {
					int childEnd = ((rp0) this.parentAnchor).e(child) + childStart;
					int nextLayoutEnd =
							((rp0) this.parentAnchor).i() - totalSpaceChange - ((rp0) this.parentAnchor).d(child);
					int prevLayoutEnd =
							((rp0) this.parentAnchor).i() - Math.min(0, nextLayoutEnd);
					int endReference = prevLayoutEnd - childEnd;
					if (endReference < 0) {
						this.coordinate -= Math.min(startOffset, -endReference);
					}
				}
			}
        }

		public AnchorInfo findNextAnchor() {
			return this.valid
				? null
				: layoutFromEnd
					? this
					: this.parentAnchor == null
						? this
						: ((AnchorInfo) this.parentAnchor).findNextAnchor();
		}

		@Override
		public String toString() {
			switch (this.kind) {
			case 0:
				return "AnchorInfo{"
					+ "mPosition=" + position
					+ ", mCoordinate=" + coordinate
					+ ", mLayoutFromEnd=" + layoutFromEnd
					+ ", mValid=" + valid
					+ '}';
			default:
				StringBuilder builder = new StringBuilder("[");
				AnchorInfo next = this;
				while (next != null) {
					builder.append("(");
					builder.append(next.position);
					builder.append(",");
					builder.append(next.coordinate);
					builder.append(")");
					next = (AnchorInfo) next.parentAnchor;
				}
				return builder.append("]").toString();
			}
		}
    }
