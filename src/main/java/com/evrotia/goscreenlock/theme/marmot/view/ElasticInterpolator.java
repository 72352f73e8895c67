/*
 * Maps animation progress t in 0..1 so the output falls from 1 to 0 with deceleration over the
 * first quarter, then bounces from 0 back to 1 over the last three quarters.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 从用户释放控制点之后的返回锚点之间的插值器
 * 
 */
final class ElasticInterpolator implements Interpolator {

	Interpolator		bounce		= new BounceInterpolator();

	Interpolator		decelerate	= new DecelerateInterpolator();

	@Override
	public float getInterpolation(float t) {
		t = t * 4;
		if (t < 1) {
			return 1 - decelerate.getInterpolation(t);
		} else {
			return bounce.getInterpolation((t - 1) / 3);
		}
	}
}
