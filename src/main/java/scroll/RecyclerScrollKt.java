/*
 * Scroll helpers for a RecyclerView whose layout manager is a LinearLayoutManager. They read the
 * scroll offset and the largest reachable offset along the manager's orientation, pick an edge
 * item position for a ScrollDirection, and smooth-scroll to an absolute offset given in px, sp or
 * dp. The public methods only delegate to the private ones. Each helper looks up the layout
 * manager afresh on every call. Without a LinearLayoutManager, offset and range fall back to the
 * vertical axis, positions are -1 and scrolling does nothing.
 */
package scroll;

import dimens.DimensionConverter;

import kotlin.NoWhenBranchMatchedException;

import units.DimensionUnit;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollKt {

    /**
     * False without a LinearLayoutManager, or when getOrientation() is neither 0 nor 1. A value of 0 selects
     * the horizontal check and 1 the vertical one.
     */
    private static final <T extends RecyclerView> boolean canScrollForward(T view) {
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        Integer orientation = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.getOrientation()) : null;
        if (orientation != null && orientation.intValue() == 0) {
            return view.canScrollHorizontally(1);
        }
        if (orientation != null && orientation.intValue() == 1) {
            return view.canScrollVertically(1);
        }
        return false;
    }

    /**
     * Horizontal only when orientation is 0. A missing manager or any other value uses the
     * vertical offset.
     */
    private static final <T extends RecyclerView> int computeScrollOffset(T view) {
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        Integer orientation = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.getOrientation()) : null;
        return (orientation == null || orientation.intValue() != 0) ? view.computeVerticalScrollOffset() : view.computeHorizontalScrollOffset();
    }

    /**
     * Largest reachable offset: content range minus the view's size, plus padding on both sides.
     * Example: vertical range 2000, height 800, paddings 16 and 16 give 1232. The axis is chosen
     * the same way as in computeScrollOffset.
     */
    private static final <T extends RecyclerView> int computeScrollRange(T view) {
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        Integer orientation = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.getOrientation()) : null;
        if (orientation == null || orientation.intValue() != 0) {
            return (view.computeVerticalScrollRange() - view.getHeight()) + view.getPaddingTop() + view.getPaddingBottom();
        }
        return (view.computeHorizontalScrollRange() - view.getWidth()) + view.getPaddingLeft() + view.getPaddingRight();
    }

    /**
     * Returns -1 without a LinearLayoutManager. The completely-visible lookups can also give -1
     * when no item fits fully in view, and resolveScrollTarget handles that case.
     */
    private static final <T extends RecyclerView> int findEdgePosition(T view, ScrollDirection scrollDirection) {
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        if (linearLayoutManager == null) {
            return -1;
        }
        switch (scrollDirection) {
            case PREVIOUS:
                return linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            case NEXT:
                // NEXT gives the same position as PREVIOUS while forward scrolling is still
                // possible, and findLastCompletelyVisibleItemPosition() once it is not.
                return canScrollForward(view) ? linearLayoutManager.findFirstCompletelyVisibleItemPosition() : linearLayoutManager.findLastCompletelyVisibleItemPosition();
            default:
                // A new ScrollDirection constant needs its own case here and in findVisibleEdgePosition, or
                // it throws.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Partially visible items count here, so this can still find a position when no item is fully
     * in view.
     */
    private static final int findVisibleEdgePosition(LinearLayoutManager linearLayoutManager, ScrollDirection scrollDirection) {
        switch (scrollDirection) {
            case PREVIOUS:
                return linearLayoutManager.findFirstVisibleItemPosition();
            case NEXT:
                return linearLayoutManager.findLastVisibleItemPosition();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Subclasses of LinearLayoutManager, such as GridLayoutManager, also match. Any other manager,
     * or none, gives null.
     */
    private static final <T extends RecyclerView> LinearLayoutManager getLinearLayoutManager(T view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return (LinearLayoutManager) layoutManager;
        }
        return null;
    }

    /**
     * Zero when no layout manager is set. Unlike the other helpers, this accepts any manager type.
     */
    private static final int countItems(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        return layoutManager != null ? layoutManager.getItemCount() : 0;
    }

    public static final int getScrollOffset(RecyclerView recyclerView) {
        return computeScrollOffset(recyclerView);
    }

    public static final int getScrollRange(RecyclerView recyclerView) {
        return computeScrollRange(recyclerView);
    }

    public static final int getScrollTarget(RecyclerView recyclerView, ScrollDirection edge) {
        return resolveScrollTarget(recyclerView, edge);
    }

    public static final int itemCountOf(RecyclerView recyclerView) {
        return countItems(recyclerView);
    }

    public static final void scrollByUnit(RecyclerView recyclerView, int value, DimensionUnit dimensionUnit, DisplayMetrics displayMetrics) {
        scrollViewBy(recyclerView, value, dimensionUnit, displayMetrics);
    }

    public static final void scrollToEnd(RecyclerView recyclerView, DisplayMetrics displayMetrics) {
        scrollToEndInPixels(recyclerView, displayMetrics);
    }

    /**
     * findVisibleEdgePosition is used only when the position lookup gives -1. The result stays -1 if there
     * is no LinearLayoutManager.
     */
    private static final <T extends RecyclerView> int resolveScrollTarget(T view, ScrollDirection scrollDirection) {
        // Boxing the int lets -1 become null as the "nothing found" marker.
        Integer position = findEdgePosition(view, scrollDirection);
        if (position.intValue() == -1) {
            position = null;
        }
        if (position != null) {
            return position.intValue();
        }
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        if (linearLayoutManager != null) {
            return findVisibleEdgePosition(linearLayoutManager, scrollDirection);
        }
        return -1;
    }

    /**
     * Passes the full range as the absolute target, so the view ends at its last reachable offset.
     * The unit is PX because computeScrollRange already returns pixels.
     */
    private static final <T extends RecyclerView> void scrollToEndInPixels(T view, DisplayMetrics displayMetrics) {
        scrollViewBy(view, computeScrollRange(view), DimensionUnit.PX, displayMetrics);
    }

    /**
     * value is an absolute target, not a delta: the current offset is subtracted before smoothScrollBy is
     * called. Example: value 500 px at offset 200 passes 300.
     */
    private static final <T extends RecyclerView> void scrollViewBy(T view, int value, DimensionUnit dimensionUnit, DisplayMetrics displayMetrics) {
        // Only value is converted. The offsets read below are already in pixels.
        switch (dimensionUnit) {
            case PX:
                break;
            case SP:
                value = DimensionConverter.spToPx(value, displayMetrics);
                break;
            case DP:
                value = DimensionConverter.dpToPx(value, displayMetrics);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        LinearLayoutManager linearLayoutManager = getLinearLayoutManager(view);
        if (linearLayoutManager == null) {
            return;
        }
        // 0 is horizontal, 1 is vertical orientation
        int orientation = linearLayoutManager.getOrientation();
        // Orientations other than 0 and 1 fall through without scrolling.
        if (orientation != 0) {
            if (orientation == 1) {
                view.smoothScrollBy(0, value - view.computeVerticalScrollOffset());
            }
        } else {
            view.smoothScrollBy(value - view.computeHorizontalScrollOffset(), 0);
        }
    }
}
