package com.bridero.speed.road;

import android.view.animation.Animation;

/**
 * Cancels the owning toast when the text fade or the background fade ends, so it vanishes with
 * the animation.
 */
final class ToastHideListener implements Animation.AnimationListener {
    final FadeToast toast;

    ToastHideListener(FadeToast toast) {
        this.toast = toast;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        toast.cancel();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
