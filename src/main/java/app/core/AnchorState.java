/*
 * Holds the anchor that a layout pass starts from: an adapter position and a pixel coordinate
 * along the axis, measured through the shared orientation helper. With layoutFromEnd the anchor is
 * the end edge; otherwise it is the start edge. assignFromView takes the coordinate straight from
 * a child view, while the bounded variant trims it when a negative space change would leave the
 * view past either limit. orientationHelper must be set before any assign method runs, and reset
 * clears the anchor back to unset values.
 */
package app.core;

import android.view.View;

public final class AnchorState {
    public int position;
    public int coordinate;
    public boolean layoutFromEnd;
    public boolean valid;
    public AxisHelper orientationHelper;

    public AnchorState() {
        reset();
    }

    /**
     * Anchors to the layout area's limit rather than to a view.
     */
    public final void assignCoordinateToEdge() {
        this.coordinate = this.layoutFromEnd ? this.orientationHelper.getEndLimit() : this.orientationHelper.getStartLimit();
    }

    public final void assignFromView(View view, int position) {
        // From the end, the view end is shifted by the pending space change; from the start, the
        // view start is used as it is.
        this.coordinate = this.layoutFromEnd ? this.orientationHelper.getViewEnd(view) + this.orientationHelper.getSpaceChange() : this.orientationHelper.getViewStart(view);
        this.position = position;
    }

    // Like assignFromView, but pulls the coordinate back when a pending space change would push the view out of bounds.
    public final void assignFromViewBounded(View view, int position) {
        int spaceChange = this.orientationHelper.getSpaceChange();
        // When no shrink is pending (change >= 0), the unbounded assignment is used unchanged.
        if (spaceChange >= 0) {
            assignFromView(view, position);
            return;
        }
        this.position = position;
        int adjusted;
        if (this.layoutFromEnd) {
            // Example: with end limit 1000, change -100 and view end 950, endMargin is 1000 + 100
            // - 950 = 150, so coordinate becomes 850.
            int endMargin = this.orientationHelper.getEndLimit() - spaceChange - this.orientationHelper.getViewEnd(view);
            int coordinate = this.orientationHelper.getEndLimit() - endMargin;
            this.coordinate = coordinate;
            if (endMargin <= 0) {
                return;
            }
            int size = this.orientationHelper.getViewSize(view);
            int estimatedStart = coordinate - size;
            int startLimit = this.orientationHelper.getStartLimit();
            // The start limit is lowered by however far the view already sits before it; a
            // negative result means the view would cross the start.
            int startMargin = estimatedStart - (startLimit + Math.min(this.orientationHelper.getViewStart(view) - startLimit, 0));
            if (startMargin >= 0) {
                return;
            }
            int current = this.coordinate;
            // Moves the anchor toward the end by the start overflow, capped at endMargin.
            // Continuing the example with size 900: the estimated start is -50, so coordinate
            // becomes 850 + min(150, 50) = 900.
            adjusted = Math.min(endMargin, -startMargin) + current;
        } else {
            int viewStart = this.orientationHelper.getViewStart(view);
            int startMargin = viewStart - this.orientationHelper.getStartLimit();
            this.coordinate = viewStart;
            if (startMargin <= 0) {
                return;
            }
            int estimatedEnd = this.orientationHelper.getViewSize(view) + viewStart;
            int endMargin = this.orientationHelper.getEndLimit() - spaceChange - this.orientationHelper.getViewEnd(view);
            // Measures how far the estimated view end passes the end limit, with that limit
            // lowered by any negative end margin; a negative result triggers the pull-back below,
            // capped at startMargin.
            int overflow = this.orientationHelper.getEndLimit() - Math.min(0, endMargin) - estimatedEnd;
            if (overflow >= 0) {
                return;
            }
            int current = this.coordinate;
            adjusted = current - Math.min(startMargin, -overflow);
        }
        this.coordinate = adjusted;
    }

    public final void reset() {
        // -1 and Integer.MIN_VALUE are the unset values, and valid is false until a caller marks
        // the anchor ready.
        this.position = -1;
        this.coordinate = Integer.MIN_VALUE;
        this.layoutFromEnd = false;
        this.valid = false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AnchorInfo{mPosition=");
        sb.append(this.position);
        sb.append(", mCoordinate=");
        sb.append(this.coordinate);
        sb.append(", mLayoutFromEnd=");
        sb.append(this.layoutFromEnd);
        sb.append(", mValid=");
        return ComposeUtils.appendBooleanChar(sb, this.valid, '}');
    }
}
