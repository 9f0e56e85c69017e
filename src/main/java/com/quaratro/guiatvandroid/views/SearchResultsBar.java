/*
 * Adapts SearchBar for a results screen. Searchable info is cleared, the overlay appears whenever
 * the text gains focus, and the overlay is hidden whenever the keyboard is. close only hides the
 * keyboard and overlay, so the bar stays visible, including when SearchBar.onResume calls close
 * after a submit.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class SearchResultsBar extends SearchBar {
    public SearchResultsBar(Context context) {
        super(context);
    }

    public SearchResultsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setBar(AttributeSet attrs) {
        super.setBar(attrs);
        // Clears the searchable info that SearchBar.setBar just set.
        mSearchView.setSearchableInfo(null);

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    openOverlay();
            }
        });

    }

    @Override
    public void setStatus(Parcelable viewStatus) {
        // Text comes first because SearchBar.setStatus restores only visibility and the overlay.
        setText(((SearcBaseBarStatus)viewStatus).text);
        super.setStatus(viewStatus);
    }

    @Override
    protected void closeKeyboard() {
        // The overlay goes first, so every path that hides the keyboard also hides it, including
        // the overlay tap in SearchBar.
        closeOverlay();
        super.closeKeyboard();
    }

    @Override
    public void close() {
        closeKeyboard();
    }

    public void closeOverlay() {
        mOverlay.setVisibility(View.GONE);
    }

    public void openOverlay() {
        mOverlay.setVisibility(View.VISIBLE);
    }
}
