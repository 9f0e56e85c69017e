/*
 * Draws a search toolbar that opens and closes with a circular reveal, using its own
 * filter_toolbar layout on top of the inherited SearchToolbar behaviour. open shows the view at
 * once but keeps the search bar transparent until the toolbar has been laid out, then runs the
 * reveal and opens the keyboard when it ends. close runs the same reveal backwards, clearing the
 * text as it starts and hiding the view when it ends. Each call to createCircularReveal replaces
 * mRevealAnimator, so open and close each build it from the sizes the views have at that moment.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Dimens;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class FilterToolbar extends SearchToolbar {
    /**
     * Length of both the opening and the closing reveal, in milliseconds.
     */
    private final static Integer ANIMATION_DURATION = 500;

    public FilterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the animator from the latest createCircularReveal call, or the reversed one set by
     * close.
     */
    private SupportAnimator mRevealAnimator;

    @Override
    protected void InflateLayout(){
        // Merges filter_toolbar into this view, which becomes its parent.
        inflate(getContext(), R.layout.filter_toolbar, this);
    }

    protected void createCircularReveal() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_bar_tolbar);
        View search_bar_layout = findViewById(R.id.search_bar_layout);
        // The circle is centred 28dp in from the toolbar's right edge and halfway down it, and
        // grows from radius 0 to this view's width. For example, a 360px toolbar at density 2
        // gives a centre x of 360 - 56 = 304.
        mRevealAnimator = ViewAnimationUtils.createCircularReveal(
                search_bar_layout, toolbar.getWidth() - Dimens.dp2px(getContext(), 28), toolbar.getHeight() / 2, 0.0f, getWidth());
        mRevealAnimator.setInterpolator(new AccelerateInterpolator());
        mRevealAnimator.setDuration(ANIMATION_DURATION);
    }

    public void open() {
        this.setVisibility(View.VISIBLE);
        final View search_bar = findViewById(R.id.search_bar);
        // Keeps the bar invisible between becoming VISIBLE and the reveal starting, so it doesn't
        // flash fully drawn.
        search_bar.setAlpha(0f);
        // Posting waits until the toolbar is laid out. Before layout its width and height are 0,
        // which would put the centre at a negative x with a zero end radius.
        findViewById(R.id.search_bar_tolbar).post(new Runnable() {
            @Override
            public void run() {
                search_bar.setAlpha(1f);
                createCircularReveal();
                mRevealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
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
        // Rebuilds the animator from current sizes, so close works even if open's animator was
        // never built.
        createCircularReveal();
        // Listeners go on the animator that reverse returns. When it returns null nothing
        // animates and the toolbar stays visible.
        mRevealAnimator = mRevealAnimator.reverse();
        if (mRevealAnimator != null) {
            mRevealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    setText("");
                }

                @Override
                public void onAnimationEnd() {
                    FilterToolbar.this.setVisibility(View.GONE);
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
    }
}
