/*
 * Declares a content provider whose operations all return empty results: no type, no cursor, no
 * inserted URI, zero affected rows, and false from onCreate. It also publishes a fixed content URI
 * and a fixed list of column names as public constants.
 */
package com.evrotia.goscreenlock.theme.marmot.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class MyProvider extends ContentProvider {

    private final String THEME_PACKAGE = "com.evrotia.goscreenlock.theme.marmot.themedate";
    // content://com.evrotia.goscreenlock.theme.marmot.util.setting.myprovider
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.evrotia.goscreenlock.theme.marmot.util.setting.myprovider");

    /**
     * Thirty-seven names in a fixed order: 27 cube colour rates indexed 0 to 26, then 9 colour
     * positions indexed 0 to 8, then the background index. Code that indexes this array depends on
     * that order.
     */
    public static final String[] CUBE_COLUMN_NAMES = { "f_cubeColorRate_0",
            "f_cubeColorRate_1", "f_cubeColorRate_2", "f_cubeColorRate_3",
            "f_cubeColorRate_4", "f_cubeColorRate_5", "f_cubeColorRate_6",
            "f_cubeColorRate_7", "f_cubeColorRate_8", "f_cubeColorRate_9",
            "f_cubeColorRate_10", "f_cubeColorRate_11", "f_cubeColorRate_12",
            "f_cubeColorRate_13", "f_cubeColorRate_14", "f_cubeColorRate_15",
            "f_cubeColorRate_16", "f_cubeColorRate_17", "f_cubeColorRate_18",
            "f_cubeColorRate_19", "f_cubeColorRate_20", "f_cubeColorRate_21",
            "f_cubeColorRate_22", "f_cubeColorRate_23", "f_cubeColorRate_24",
            "f_cubeColorRate_25", "f_cubeColorRate_26",

            "f_cubeColorPosition_0", "f_cubeColorPosition_1",
            "f_cubeColorPosition_2", "f_cubeColorPosition_3",
            "f_cubeColorPosition_4", "f_cubeColorPosition_5",
            "f_cubeColorPosition_6", "f_cubeColorPosition_7",
            "f_cubeColorPosition_8",
            "f_cubeBackgroundIndex"};

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Always returns null, so a resolver query through this provider yields no cursor.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Under the ContentProvider contract, false reports that the provider did not load
        // successfully.
        return false;
    }

}
