/*
 * A scroll view that records, in getMaxScroll, the furthest point the user has seen as a
 * percentage of the content height.
 */
package com.evtaria.tribes.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PositionAwareScrollView extends ScrollView {
    public PositionAwareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Double getMaxScroll() {
        return maxScroll;
    }

    private Double maxScroll = 0.0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateMaxScroll(t);
    }

    private void updateMaxScroll(int verticalPos) {
        Double visibleHeight = (double)this.getHeight();
        Double totalHeight = (double)this.getChildAt(0).getHeight();
        // The ratio of the visible area's bottom edge to the content height. For example, view
        // height 500, content height 2000 and scroll position 500 give (500+500)/2000 = 0.5. A
        // content height of 0 gives 0.
        Double ratioScrolled = totalHeight > 0 ? (verticalPos + visibleHeight) / totalHeight : 0.0;
        // Clamped to the range 0 to 1, then scaled to 0 to 100, so the example above becomes 50.
        ratioScrolled = Math.min(Math.max(ratioScrolled, 0.0), 1.0) * 100;
        // The value only ever rises, so scrolling back up does not lower it.
        maxScroll = Math.max(maxScroll, ratioScrolled);
    }
}
