/*
 * An Animation that, on every frame, moves a ViewGroup's layout width and height toward target
 * sizes and then requests a layout. It can also notify a listener once the interpolated time
 * reaches 0.7. It declares that it changes bounds, so the framework treats it as a layout-changing
 * animation.
 */
package com.ixtador.sageeffects.viewscaleanimation;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewScaleAnimation extends Animation {

    private ViewGroup   mViewGroup;
    private int         mDesiredWidth;
    private int         mDesiredHeight;
    private OnFinishedListener mListener;

    public interface OnFinishedListener {
        void onFinished();
    }

    public ViewScaleAnimation(ViewGroup viewGroup, int desiredWidth, int desiredHeight) {
        mViewGroup = viewGroup;
        mDesiredWidth = desiredWidth;
        mDesiredHeight = desiredHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // The current size is read fresh each frame, so each step covers a fraction of the gap
            // that remains, not of the starting gap. For example, going from 100 to 200: at t=0.5
            // the width becomes 150, and at t=0.6 it becomes 150 + 50*0.6 = 180.
            int currentWidth = mViewGroup.getWidth();
            int deltaWidth = mDesiredWidth - currentWidth;
            int currentHeight = mViewGroup.getHeight();
            int deltaHeight = mDesiredHeight - currentHeight;

            if (deltaWidth != 0) {
                mViewGroup.getLayoutParams().width = currentWidth;
                // The compound assignment truncates the float product back to int.
                mViewGroup.getLayoutParams().width += deltaWidth * interpolatedTime;
            }

            if (deltaHeight != 0) {
                mViewGroup.getLayoutParams().height = currentHeight;
                mViewGroup.getLayoutParams().height += deltaHeight * interpolatedTime;
            }

            // This check runs on every frame at or past 0.7, so the listener can be called several
            // times during one animation.
            if (interpolatedTime >= 0.7f && mListener != null) {
                mListener.onFinished();
            }

            mViewGroup.requestLayout();
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
