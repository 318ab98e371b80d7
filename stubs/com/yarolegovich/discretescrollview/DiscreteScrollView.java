/*
 * Unlike the library, which lays out its items with its own layout manager, this stub uses a
 * LinearLayoutManager with a LinearSnapHelper and side offsets on the first and last items. Its
 * item transformer can only be a ScaleTransformer, while the library accepts any item transformer.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview.DiscreteScrollView) of the
 * DiscreteScrollView library, which no registry here serves: a horizontal RecyclerView that settles
 * one item in its centre (a LinearLayoutManager with a LinearSnapHelper), scales its items with an
 * item transformer and tells its listeners when a scroll starts, while it runs and where it settles.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final List<ScrollStateChangeListener<ViewHolder>> listeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private boolean slideOnFling = true;
    /**
     * The adapter position of the item settled in the centre.
     */
    private int currentPosition = 0;
    /**
     * True from the first scroll state change away from idle until the scroll ends.
     */
    private boolean scrolling = false;

    /**
     * Snaps by the items' own centres, leaving out the side offsets of the first and last items, with
     * the same scroller as smoothScrollToPosition (its fixed time also ends a fling already on its target: a zero
     * time would leave the view in the dragging state). Without slideOnFling, a fling moves at most
     * one item from the current one.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public View findSnapView(LayoutManager manager) {
            View closest = null;
            for (int index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                if (closest == null || Math.abs(distanceToCentre(child)) < Math.abs(distanceToCentre(closest))) {
                    closest = child;
                }
            }
            return closest;
        }

        @Override
        public int[] calculateDistanceToFinalSnap(LayoutManager manager, View targetView) {
            return new int[]{distanceToCentre(targetView), 0};
        }

        @Override
        protected SmoothScroller createScroller(LayoutManager manager) {
            return centringScroller();
        }

        @Override
        public int findTargetSnapPosition(LayoutManager manager, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(manager, velocityX, velocityY);
            if (slideOnFling || target == NO_POSITION) {
                return target;
            }
            return Math.max(currentPosition - 1, Math.min(currentPosition + 1, target));
        }
    };

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // The first and last items get side offsets of half the free width, so they reach the centre.
        // The layout manager's size is read: the view's own is still 0 during its first layout.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0 || position == state.getItemCount() - 1) {
                    LayoutParams params = (LayoutParams) view.getLayoutParams();
                    int width = layoutManager.getWidth();
                    view.measure(LayoutManager.getChildMeasureSpec(width, MeasureSpec.EXACTLY, 0, params.width, true),
                            LayoutManager.getChildMeasureSpec(layoutManager.getHeight(), MeasureSpec.EXACTLY, 0,
                                    params.height, false));
                    int side = Math.max(0, (width - view.getMeasuredWidth()) / 2);
                    outRect.left = position == 0 ? side : 0;
                    outRect.right = position == state.getItemCount() - 1 ? side : 0;
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            /**
             * The end is taken only when the view is still idle: the snap helper may start its
             * settling scroll from inside the same idle dispatch.
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE && !scrolling) {
                    scrolling = true;
                    ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
                    for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
                        listener.onScrollStart(current, currentPosition);
                    }
                } else if (newState == SCROLL_STATE_IDLE && getScrollState() == SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false;
                    View centre = snapHelper.findSnapView(layoutManager);
                    if (centre == null) {
                        return;
                    }
                    currentPosition = getChildAdapterPosition(centre);
                    ViewHolder holder = getChildViewHolder(centre);
                    for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
                        listener.onScrollEnd(holder, currentPosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
                ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
                if (!scrolling || current == null) {
                    return;
                }
                float offset = positionOf(current.itemView);
                int newPosition = offset < 0 ? currentPosition + 1 : currentPosition - 1;
                ViewHolder next = findViewHolderForAdapterPosition(newPosition);
                for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
                    listener.onScroll(offset, currentPosition, newPosition, current, next);
                }
            }
        });
        // Attached after the listener above: RecyclerView tells its scroll listeners in reverse
        // order, so the snap helper hears the idle state first and starts any settling scroll.
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        transformItems();
    }

    /**
     * The distance in pixels of the child's own centre from this view's centre; negative left of it.
     */
    private int distanceToCentre(View child) {
        return (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
    }

    /**
     * The distance of the child's centre from this view's centre in child widths, from -1 to 1.
     */
    private float positionOf(View child) {
        return Math.max(-1f, Math.min(1f, distanceToCentre(child) / (float) child.getWidth()));
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            itemTransformer.transformItem(child, positionOf(child));
        }
    }

    /**
     * Adds a listener told when a scroll starts, while it runs and where it settles.
     */
    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        listeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    /**
     * Smooth-scrolls the item at position to the centre in the item transition time. Asking for the
     * current item does nothing, so it starts no scroll and tells no listener.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        LinearSmoothScroller scroller = centringScroller();
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    /**
     * A scroller that brings its target's centre to this view's centre in the item transition time.
     */
    private LinearSmoothScroller centringScroller() {
        return new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return -distanceToCentre(view);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return itemTransitionTimeMillis;
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return itemTransitionTimeMillis;
            }
        };
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        /**
         * While scrolling: currentItemOffset is the current item's distance from the centre in item
         * widths (negative when it moved left, towards newPosition = currentPosition + 1).
         */
        void onScroll(float currentItemOffset, int currentPosition, int newPosition, T currentHolder, T newCurrentHolder);

        /**
         * A scroll starts from the item at adapterPosition.
         */
        void onScrollStart(T currentHolder, int adapterPosition);

        /**
         * The scroll ended with the item at adapterPosition in the centre.
         */
        void onScrollEnd(T currentHolder, int adapterPosition);
    }
}
