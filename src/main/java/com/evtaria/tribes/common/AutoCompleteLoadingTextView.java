/*
 * An autocomplete text field that shows a progress indicator while its adapter filters
 * suggestions: performFiltering makes the indicator visible before filtering starts, and
 * onFilterComplete hides it when the results arrive. setLoadingIndicator must be called before the
 * user types, because both overrides use the indicator without a null check.
 */
package com.evtaria.tribes.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class AutoCompleteLoadingTextView extends AutoCompleteTextView {
    private ProgressBar loadingIndicator;

    public void setLoadingIndicator(ProgressBar view) {
        this.loadingIndicator = view;
    }

    public AutoCompleteLoadingTextView(Context context) {
        super(context);
    }

    public AutoCompleteLoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoCompleteLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        loadingIndicator.setVisibility(View.VISIBLE);
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        // INVISIBLE, unlike GONE, keeps the indicator's space in the layout, so the surrounding
        // views do not shift.
        loadingIndicator.setVisibility(View.INVISIBLE);
        super.onFilterComplete(count);
    }
}
