/*
 * Each frame, the animation framework passes a 0-to-1 time to applyTransformation. That time
 * becomes an angle and a scale, which are written into the frame's matrix as a Y-axis 3D rotation
 * pivoted on the given centre. The Camera is made in initialize, which runs before the first
 * frame.
 */
package com.ixtador.sageeffects.flipanimation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis from one angle to another around a centre, scaling it
 * down (towards applyScaleSize) or back up on the way.
 */
public class FlipAnimation extends Animation {

    public enum ScaleType { SCALE_UP, SCALE_DOWN }

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final ScaleType mScaleType;
    private final float mScaleSize;
    private Camera mCamera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                         ScaleType scaleType, float scaleSize) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleType = scaleType;
        mScaleSize = scaleSize;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // SCALE_DOWN moves from full size to mScaleSize, and SCALE_UP moves from mScaleSize back
        // to full size. With mScaleSize 0.8 at time 0.5, both give 1 + (0.8 - 1) * 0.5 = 0.9.
        float progress = mScaleType == ScaleType.SCALE_DOWN ? interpolatedTime : 1f - interpolatedTime;
        float scale = 1f + (mScaleSize - 1f) * progress;
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the centre to the origin first and back last makes the rotation and scale pivot
        // on (mCenterX, mCenterY) instead of the view's top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
