/*
 * Robolectric tests of two util classes. The first checks that the manifest declares MyProvider
 * under the authority of its CONTENT_URI and that every ContentResolver call on that URI answers
 * null or 0. The second decodes R.drawable.earth through BitmapManager at two scales and then
 * checks what clear does to each result and to the singleton.
 */
package com.evrotia.goscreenlock.theme.marmot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.evrotia.goscreenlock.theme.marmot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerIsDeclaredUnderItsAuthorityAndAnswersNothing() {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(MyProvider.CONTENT_URI.getAuthority(), 0);
        // Had the manifest no such provider, resolveContentProvider would give null and this line
        // would throw rather than fail an assert.
        assertEquals(MyProvider.class.getName(), info.name);

        ContentResolver resolver = context.getContentResolver();
        assertNull(resolver.query(MyProvider.CONTENT_URI, null, null, null, null));
        assertNull(resolver.getType(MyProvider.CONTENT_URI));
        assertNull(resolver.insert(MyProvider.CONTENT_URI, new ContentValues()));
        // update and delete return row counts, and the provider reports 0 for both.
        assertEquals(0, resolver.update(MyProvider.CONTENT_URI, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(MyProvider.CONTENT_URI, null, null));
    }

    @Test
    public void loadScaledBitmapTruncatesTheScaledSizeAndClearRecyclesTheCache() {
        Resources res = context.getResources();
        BitmapManager manager = BitmapManager.getInstance();
        Bitmap third = manager.loadScaledBitmap(res, R.drawable.earth, 0.3f);
        assertEquals(216, third.getWidth()); // 720 * 0.3
        assertEquals(118, third.getHeight()); // 396 * 0.3 = 118.8
        // At scale 1 the manager hands back the cached full-size decode itself, which is why clear
        // recycles `whole` but leaves the scaled copy `third` usable.
        Bitmap whole = manager.loadScaledBitmap(res, R.drawable.earth, 1f);
        assertEquals(720, whole.getWidth());

        manager.clear();
        assertTrue("the cached decode was handed out as is", whole.isRecycled());
        assertFalse(third.isRecycled());
        // getInstance after clear yields a new manager, so clear also drops the singleton.
        assertNotSame(manager, BitmapManager.getInstance());
    }
}
