/*
 * Decodes drawable resources into bitmaps, optionally rescales them, and records each decoded
 * bitmap in a soft-reference cache keyed by resource id so that clear can recycle them at
 * teardown. loadScaledBitmap reads only the source bounds and multiplies them by the scale. It
 * then hands off to decodeScaled, which gets a subsampled copy through decodeResource and
 * stretches it to the exact target size. One shared instance is created lazily. clear drops that
 * shared reference before recycling, so the next getInstance call builds a fresh, empty manager.
 */
package com.evrotia.goscreenlock.theme.marmot.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public final class BitmapManager {

    private static BitmapManager instance = null;

    /**
     * Soft references let the garbage collector drop entries under memory pressure, and clear
     * skips entries whose bitmap is already gone. Keys are String.valueOf(resId), so a later
     * decode of the same id replaces the earlier entry.
     */
    private HashMap<String, SoftReference<Bitmap>> softCache = null;
    /**
     * Maps a bitmap's toString() text to its resource-id key; it is private, written in
     * decodeResource and emptied in clear.
     */
    private HashMap<String, String> keyByBitmap = null;

    private static Canvas canvas = null;

    /**
     * While both bounds are 0, calculateInSampleSize returns 1 and decodeScaled decodes the image
     * at full size.
     */
    protected int maxWidth = 0;
    protected int maxHeight = 0;

    private BitmapManager() {
        softCache = new HashMap<>(50);
        keyByBitmap = new HashMap<>(50);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private static synchronized void releaseInstance() {
        instance = null;
    }

    /**
     * Decodes in two passes: the bounds-only pass fills outWidth and outHeight without allocating
     * pixels, then the real decode uses the computed sample size. Returns null on a null res,
     * OutOfMemoryError (logged with the id) or any other exception.
     */
    private Bitmap decodeResource(Resources res, int id, int maxWidth,
            int maxHeight) {
        Bitmap bitmap = null;
        try {
            if (res != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, id, options);
                options.inSampleSize = calculateInSampleSize(options, maxWidth,
                        maxHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeResource(res, id, options);
                if (bitmap != null) {
                    String key = String.valueOf(id);
                    if (softCache != null) {
                        softCache.put(key, new SoftReference<>(bitmap));
                    }
                    if (keyByBitmap != null) {
                        keyByBitmap.put(bitmap.toString(), key);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("BitmapManager", "OutOfMemoryError, resId:" + id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap decodeScaled(Resources res, int id, int dstWidth,
            int dstHeight) {
        Bitmap bitmap = null;
        Bitmap srcBitmap = null;

        if (res != null) {
            srcBitmap = decodeResource(res, id, maxWidth, maxHeight);
        }

        if (srcBitmap != null) {
            try {
                bitmap = Bitmap.createScaledBitmap(srcBitmap, dstWidth,
                        dstHeight, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Frees the intermediate once the scaled copy exists. The identity check matters
            // because createScaledBitmap can return the source itself when no scaling is needed,
            // and recycling it would break the result. The source is also recycled when scaling
            // failed and bitmap is null.
            if (srcBitmap != bitmap && srcBitmap != null
                    && srcBitmap.isRecycled() == false) {
                srcBitmap.recycle();
                srcBitmap = null;
            }
        }
        return bitmap;

    }

    /**
     * Example: a 400x300 resource with dstScale 1.5 gives a 600x450 target; the int casts truncate
     * any fraction.
     */
    public final Bitmap loadScaledBitmap(Resources res, int resId,
            float dstScale) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int width = (int) (options.outWidth * dstScale);
        int height = (int) (options.outHeight * dstScale);
        return decodeScaled(res, resId, width, height);
    }

    /**
     * Picks the smaller of the two ratios, then raises it until the decoded pixel count is at most
     * twice the bound's area. Example: 2000x1000 with a 500x500 bound gives ratios 2 and 4, so 2
     * is chosen; 2,000,000 / 4 = 500,000 is not above 500,000, so the result stays 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth,
            int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (maxHeight > 0 && maxWidth > 0 && (height > maxHeight || width > maxWidth)) {
            final int heightRatio = Math.round((float) height / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float maxTotalPixels = (maxWidth * maxHeight) * 2;
            while ((totalPixels / (inSampleSize * inSampleSize)) > maxTotalPixels) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public final void clear() {
        releaseInstance();

        if (softCache != null) {
            SoftReference<Bitmap> sf = null;
            Bitmap bitmap = null;
            // Recycles each still-referenced bitmap unless it is already recycled; entries the
            // collector has cleared are skipped.
            for (Iterator<SoftReference<Bitmap>> i = softCache.values().iterator(); i.hasNext();) {
                sf = i.next();
                if (sf != null) {
                    bitmap = sf.get();
                    if (bitmap != null) {
                        if (bitmap.isRecycled() == false) {
                            bitmap.recycle();
                        }
                        bitmap = null;
                    }
                    sf = null;
                }
            }
            softCache.clear();
        }

        if (keyByBitmap != null) {
            keyByBitmap.clear();
        }
    }

}
