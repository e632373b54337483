/*
 * Animation listener that calls dismiss on the SignDialog it was built with as soon as the
 * animation ends, while the start and repeat events do nothing.
 */
package com.zalnenia.winner.views;

import android.view.animation.Animation;

/**
 * Dismisses the sign dialog once the animation has ended.
 */
class DismissOnAnimationEnd implements Animation.AnimationListener {
    final SignDialog dialog;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    DismissOnAnimationEnd(SignDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
