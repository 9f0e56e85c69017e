/*
 * Stand-in for io.codetail.animation.SupportAnimator (CircularReveal library): a small animator
 * over android.animation. The reveal grows (or shrinks) the view's clip bounds around the centre
 * from the start radius to the end radius, and tells the listeners as it starts and ends.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

public class SupportAnimator {

    private final View target;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private final ValueAnimator animator;
    private Interpolator interpolator;

    SupportAnimator(View target, int centerX, int centerY, float startRadius, float endRadius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int r = Math.round((Float) animation.getAnimatedValue());
                // Clips to the square of half-side r around the centre, whereas the library's
                // reveal clips to a circle of radius r, so corners show earlier here.
                target.setClipBounds(new Rect(centerX - r, centerY - r, centerX + r, centerY + r));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A full reveal leaves the view unclipped.
                if (endRadius >= startRadius)
                    target.setClipBounds(null);
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        animator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        animator.start();
    }

    /** A new animator running the same reveal backwards (end radius to start radius), not started. */
    public SupportAnimator reverse() {
        SupportAnimator reverse = new SupportAnimator(target, centerX, centerY, endRadius, startRadius);
        reverse.setDuration((int) animator.getDuration());
        if (interpolator != null)
            reverse.setInterpolator(interpolator);
        return reverse;
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
