package com.ixtador.calendarview.model;

/**
 * A view's animation step: onAnimate gets the interpolated time from 0 to 1, onFinish the end.
 */
public abstract class AbstractViewHolder {

	/**
	 * Subclasses must handle both a completed and an interrupted end.
	 */
	public abstract void onFinish(boolean interrupted);

	protected abstract void onAnimate(float interpolatedTime);
}
