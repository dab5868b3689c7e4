package com.evtaria.tribes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, is as tall as all its rows, so it can sit in a ScrollView.
 */
public class ExpandableHeightListView extends ListView {
    private boolean mExpanded;

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // The largest size a measure spec can carry, so every row is measured.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
