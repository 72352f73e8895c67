/*
 * Maps animation progress so the first quarter falls from 1 to 0 with deceleration, and the last
 * three quarters play a bounce from 0 to 1. Example: input 0.125 gives 1 - 0.75 = 0.25.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

final class DecelerateBounceInterpolator implements Interpolator {
    Interpolator decelerateInterpolator = new DecelerateInterpolator();
    Interpolator bounceInterpolator = new BounceInterpolator();

    @Override
    public float getInterpolation(float input) {
        if (input * 4 < 1)
            return 1f - decelerateInterpolator.getInterpolation(input * 4);
        return bounceInterpolator.getInterpolation((input * 4 - 1) / 3f);
    }
}
