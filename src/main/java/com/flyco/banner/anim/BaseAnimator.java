package com.flyco.banner.anim;

import android.view.View;
import android.view.animation.Interpolator;

import c.d.a.a_2;
import c.d.a.c_2;

public abstract class BaseAnimator {
    protected long duration = 500;
    private Interpolator interpolator;
    private long delay;
    private AnimatorStateListener listener;

    /**
     * One animator instance is reused by every start call on this object.
     */
    protected c_2 animator = new c_2();

    // Puts the view's animated properties back to their default values.
    public static void resetViewState(View target) {
        c.d.b.a_2.a(target, 1.0f);
        c.d.b.a_2.e(target, 1.0f);
        c.d.b.a_2.f(target, 1.0f);
        c.d.b.a_2.g(target, 0.0f);
        c.d.b.a_2.h(target, 0.0f);
        c.d.b.a_2.b(target, 0.0f);
        c.d.b.a_2.d(target, 0.0f);
        c.d.b.a_2.c(target, 0.0f);
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void start(final View target) {
        animate(target);
    }

    protected void animate(final View target) {
        // Reset runs first so values left by an earlier animation don't become the starting point
        // of this one.
        resetViewState(target);
        animateProperties(target);
        animator.e(duration);

        if (interpolator != null) {
            animator.f(interpolator);
        }

        // Delay is only applied when positive; zero or negative leaves the animator untouched.
        if (delay > 0) {
            animator.n(delay);
        }

        if (listener != null) {
            // The adapter forwards the three animator callbacks to the listener set on this
            // object.
            animator.a(new a_2.a_3() {
                @Override
                public void a(a_2 animation) {
                    listener.onStart(animation);
                }

                @Override
                public void b(a_2 animation) {
                    listener.onEnd(animation);
                }

                @Override
                public void c(a_2 animation) {
                    listener.onCancel(animation);
                }
            });
        }

        animator.g();
    }

    public abstract void animateProperties(View target);

    public interface AnimatorStateListener {
        void onStart(a_2 animation);

        void onEnd(a_2 animation);

        void onCancel(a_2 animation);
    }
}
