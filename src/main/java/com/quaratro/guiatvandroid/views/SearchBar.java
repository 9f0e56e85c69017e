/*
 * Builds on SearchBaseBar with a tinted overlay beneath the search bar, connects the SearchView to
 * the system search setup for SearchResultActivity, and forwards query events to an optional
 * listener. open reveals the bar, then shows the overlay and keyboard. close reverses the reveal,
 * hiding the overlay and keyboard at the start and the bar at the end. mText and sended are
 * static, so every SearchBar shares them and they outlive a recreated view. onResume uses them to
 * restore the last typed text and to close the bar after a submit.
 */
package com.quaratro.guiatvandroid.views;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.SearchResultActivity;
import com.quaratro.guiatvandroid.utils.Drawables;

import io.codetail.animation.SupportAnimator;

/**
 * setBar runs from the superclass constructor, before this class's field initializers. Any field
 * set there, such as mOverlay, must keep having no initializer here or it would be reset.
 */
public class SearchBar extends SearchBaseBar {
    protected FrameLayout mOverlay;

    /**
     * Receives forwarded submit and change events only when it is non-null.
     */
    OnQueryTextListener mOnQueryTextListener;
    /**
     * Last text seen by any SearchBar, which onResume writes back into the field.
     */
    static String mText;
    /**
     * Set on submit and cleared by close. onResume uses it to close a bar whose search was sent.
     */
    static Boolean sended = false;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setBar(AttributeSet attrs) {
        super.setBar(attrs);
        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(mContext, SearchResultActivity.class)));

        // Fills the bar and is added at index 0 of the first child, so it is drawn beneath the
        // other children.
        mOverlay = new FrameLayout(mContext);
        mOverlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.START));
        mOverlay.setBackgroundColor(Drawables.getColor(mContext, R.color.subText));
        ((ViewGroup)getChildAt(0)).addView(mOverlay, 0);

        final SearchBar bar = this;
        mOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SearchResultsBar only hides its keyboard, and its closeKeyboard override also
                // hides the overlay. Other bars fully close.
                if (bar instanceof SearchResultsBar)
                    closeKeyboard();
                else
                    close();
            }
        });

        // SearchResultsBar keeps the base navigation behaviour, which hides the keyboard first if
        // the text has focus. Other bars go straight back.
        if (!(this instanceof SearchResultsBar))
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)mContext).onBackPressed();
                }
            });

        mSearchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Recorded before anything else, so onResume closes the bar when the user returns.
                sended = true;
                closeKeyboard();
                if (mOnQueryTextListener != null)
                    mOnQueryTextListener.onQueryTextSubmit(s);
                // Returning false lets SearchView run its default submit, which uses the
                // searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mText = s;
                if (mOnQueryTextListener != null)
                    mOnQueryTextListener.onQueryTextChange(s);
                return false;
            }
        });
    }

    public void open() {
        // open always starts with empty text.
        setText("");
        this.setVisibility(View.VISIBLE);
        // The container becomes VISIBLE but stays transparent until the posted reveal makes it
        // opaque.
        mSearchBarContainer.setAlpha(0f);
        mSearchBarContainer.setVisibility(View.VISIBLE);
        // Waits for toolbar layout so the reveal centre and radius are not computed from zero
        // sizes.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mSearchBarContainer.setAlpha(1f);
                createCircularReveal();
                mRevealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        // The overlay appears only after the reveal finishes, so it doesn't cover
                        // the animation.
                        mOverlay.setVisibility(View.VISIBLE);
                        openKeyboard();
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                mRevealAnimator.start();
            }
        });
    }

    public void close() {
        // Cleared first, so a later onResume doesn't close the bar again.
        sended = false;
        createCircularReveal();
        // Listeners attach to the animator that reverse returns. The bar and container go GONE
        // only when it ends.
        mRevealAnimator = mRevealAnimator.reverse();
        // Here the reversed animator is used without a null check.
        mRevealAnimator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // Hidden at the start so the page is visible while the circle shrinks.
                mOverlay.setVisibility(View.GONE);
                closeKeyboard();

            }

            @Override
            public void onAnimationEnd() {
                SearchBar.this.setVisibility(View.GONE);
                mSearchBarContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        mRevealAnimator.start();
    }

    /**
     * The host must call this. Every bar gets the shared mText back. After a submit, it closes
     * once animation_duration (200 ms by default) has passed.
     */
    public void onResume() {
        setText(mText);
        if (sended)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, animation_duration);
    }

    @Override
    public void setStatus(Parcelable viewStatus) {
        // viewStatus must be a SearchBarStatus, or the second cast throws. Text is not restored
        // here, unlike the base class.
        setVisibility(((SearchBaseBar.SearcBaseBarStatus)viewStatus).visibility);
        mOverlay.setVisibility(((SearchBar.SearchBarStatus)viewStatus).overlayVisibility);
    }

    /**
     * Extends the base parcel layout by appending the overlay visibility after the base fields.
     * Reading and writing must keep that order.
     */
    protected static class SearchBarStatus extends SearchBaseBar.SearcBaseBarStatus {
        public Integer overlayVisibility;


        public SearchBarStatus(Parcel in) {
            super(in);
            overlayVisibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(overlayVisibility);
        }

        /**
         * Android uses CREATOR to rebuild this type from a Parcel.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            public SearchBarStatus createFromParcel(Parcel in) {
                return new SearchBarStatus(in);
            }

            public SearchBarStatus[] newArray(int size) {
                return new SearchBarStatus[size];
            }
        };
    }

    /**
     * Implemented by hosts to receive the bar's submit and text-change events.
     */
    public interface OnQueryTextListener {
        void onQueryTextSubmit(String s);
        void onQueryTextChange(String s);
    }
}
