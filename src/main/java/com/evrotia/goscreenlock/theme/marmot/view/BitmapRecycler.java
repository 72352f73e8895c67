package com.evrotia.goscreenlock.theme.marmot.view;

import android.graphics.Bitmap;

import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

/**
 * Ratios of the screen to the 720x1280 design that the art is drawn for, and safe recycling.
 */
final class BitmapRecycler {

    static float getRatioX() {
        return MarmotActions.screenWidth / 720.0f;
    }

    static float getRatioY() {
        return MarmotActions.screenHeight / 1280.0f;
    }

    static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
