/*
 * Base for view animations built on a NineOldAndroids AnimatorSet. start calls animate, which
 * resets the view and lets the subclass add its animators to the shared set through
 * animateProperties. It then applies duration, interpolator, start delay and state listener, and
 * starts the set. Setters such as setInterpolator return this so calls can be chained.
 */
package com.flyco.banner.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {
    protected long duration = 500;
    private Interpolator interpolator;
    private long delay;
    private AnimatorStateListener listener;

    /**
     * One set per instance, filled by subclasses in animateProperties and reused by every animate
     * call.
     */
    protected AnimatorSet animator = new AnimatorSet();

    // Puts the view's animated properties back to their default values.
    public static void resetViewState(View target) {
        ViewHelper.setAlpha(target, 1.0f);
        ViewHelper.setScaleX(target, 1.0f);
        ViewHelper.setScaleY(target, 1.0f);
        ViewHelper.setTranslationX(target, 0.0f);
        ViewHelper.setTranslationY(target, 0.0f);
        ViewHelper.setRotation(target, 0.0f);
        ViewHelper.setRotationY(target, 0.0f);
        ViewHelper.setRotationX(target, 0.0f);
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void start(final View target) {
        animate(target);
    }

    protected void animate(final View target) {
        // Reset runs first so every subclass animates from alpha 1, scale 1, no translation and no
        // rotation, whatever an earlier run left behind.
        resetViewState(target);
        animateProperties(target);
        animator.setDuration(duration);

        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }

        // A delay of 0 or less leaves the set's own start delay untouched.
        if (delay > 0) {
            animator.setStartDelay(delay);
        }

        if (listener != null) {
            // The adapter forwards only start, end and cancel; repeat events reach no listener.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCancel(animation);
                }
            });
        }

        animator.start();
    }

    public abstract void animateProperties(View target);

    public interface AnimatorStateListener {
        void onStart(Animator animation);

        void onEnd(Animator animation);

        void onCancel(Animator animation);
    }
}
