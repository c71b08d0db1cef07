/*
 * View holder whose finish and per-frame animation callbacks do nothing.
 */
package com.ixtador.calendarview.model;

public class StubViewHolder extends AbstractViewHolder {

	@Override
	public void onFinish(boolean interrupted) {

	}

	@Override
	protected void onAnimate(float interpolatedTime) {

	}

}
