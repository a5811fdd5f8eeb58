/*
 * A RecyclerView that gives up its adapter when it leaves the window, so the adapter and its views
 * are released while the view is torn down.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // With the second argument true, existing views are removed and recycled rather than kept
        // for the next adapter.
        swapAdapter(null, true);
    }
}
