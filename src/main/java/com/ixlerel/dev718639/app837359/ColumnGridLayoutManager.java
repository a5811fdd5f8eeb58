package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

// A GridLayoutManager that recalculates its span count when attached to a RecyclerView:
// on large screens it picks the span count whose column width comes closest to the
// screen width divided by the initial span count.
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Mirrors the count last passed to setSpanCount.
     */
    protected int spanCount; // the span count set last
    /**
     * The count given at construction, which every recalculation starts from.
     */
    private final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initialSpanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Must be set before calculateSpanCount, which reads it.
        recyclerViewRef = new WeakReference<>(view);
        // Calculate suitable span count
        setSpanCount(calculateSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Cleared so a pending layout listener does not hold the view past detachment.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final int calculateSpanCount(int suggestedSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) return suggestedSpanCount;

        // Width is 0 before the first layout pass. The listener recalculates once the width is
        // known.
        if (recyclerView.getWidth() == 0) {
            // Call again when layout is available.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return suggestedSpanCount;
        }
        int spanCount = suggestedSpanCount;
        final Context context = recyclerView.getContext();
        if (DeviceInfo.isLargeScreen(context)) {
            int contentWidth = recyclerView.getWidth();
            int columnWidth = DeviceInfo.getScreenWidth(context);
            // Target column width. Example: screen 1200 and suggested 3 give 400. With content
            // 1600, span 3 gives 533 (diff 133), span 4 gives 400 (diff 0), and span 5 gives 320
            // (diff 80), so 4 is returned.
            columnWidth = columnWidth / suggestedSpanCount;

            // try up to 9 span counts, stop once the difference starts growing again
            int bestSpan = suggestedSpanCount;
            int bestDiffWidth = Integer.MAX_VALUE;
            int diffWidth = Integer.MAX_VALUE;
            // Tries at most suggestedSpanCount + 8. An equal diff neither replaces the best nor
            // stops the search, so ties keep the smaller span.
            int tries = 9;
            for (int i = 0; i < tries; i++) {
                int span = suggestedSpanCount + i;
                int colWidth = contentWidth / span;
                diffWidth = Math.abs(colWidth - columnWidth);
                if (diffWidth < bestDiffWidth) {
                    bestSpan = span;
                    bestDiffWidth = diffWidth;
                } else if (diffWidth > bestDiffWidth) return bestSpan;
            }

            spanCount = bestSpan;
        }
        return spanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removed on the first call, so the listener recalculates only once.
            // removeGlobalOnLayoutListener is the only name available before API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(initialSpanCount));
        }
    }
}
