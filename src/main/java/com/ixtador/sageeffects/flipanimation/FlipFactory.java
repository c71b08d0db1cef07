/*
 * Swaps a ViewAnimator to its next child with a two-part flip. The current view gets a
 * FlipAnimation from 0 to 90 degrees with SCALE_DOWN, and the next view gets one from -90 to 0
 * with SCALE_UP. Both are given the current view's centre and the same scale size. Each half takes
 * half the duration, and the incoming half is delayed so it starts when the outgoing half ends.
 */
package com.ixtador.sageeffects.flipanimation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewAnimator;

public class FlipFactory {

    private FlipFactory() {}

    public static void flip(ViewAnimator viewAnimator, float applyScaleSize, long durationMillis) {
        final View currentView = viewAnimator.getCurrentView();

        // Integer division drops an odd millisecond: 501 ms gives two halves of 250 ms each.
        final long halfDurationMillis = durationMillis / 2;

        final FlipAnimation rotationOut = new FlipAnimation(0, 90f, currentView.getWidth() / 2f,
                currentView.getHeight() / 2f, FlipAnimation.ScaleType.SCALE_DOWN, applyScaleSize);
        rotationOut.setInterpolator(new AccelerateInterpolator());
        rotationOut.setDuration(halfDurationMillis);
        // Fill-after keeps the outgoing view at its final 90-degree state instead of snapping back
        // before it is hidden.
        rotationOut.setFillAfter(true);

        final FlipAnimation rotationIn = new FlipAnimation(-90f, 0, currentView.getWidth() / 2f,
                currentView.getHeight() / 2f, FlipAnimation.ScaleType.SCALE_UP, applyScaleSize);
        rotationIn.setInterpolator(new DecelerateInterpolator());
        rotationIn.setDuration(halfDurationMillis);
        // The offset equals the outgoing duration, so the two halves run one after the other
        // instead of at once.
        rotationIn.setStartOffset(halfDurationMillis);
        rotationIn.setFillAfter(true);

        final AnimationSet out = new AnimationSet(true);
        out.addAnimation(rotationOut);

        final AnimationSet in = new AnimationSet(true);
        in.addAnimation(rotationIn);


        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);

        // Both animations must be set before showNext, because the animator applies the ones
        // present when the switch happens.
        viewAnimator.showNext();
    }

}
