/*
 * Abstract source of bitmaps looked up by an address string.
 */
package com.chinamobile.yunnan.util;

import android.graphics.Bitmap;

public abstract class Cache {

    abstract Bitmap getBitmap(final String addr);
}
