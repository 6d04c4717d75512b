/*
 * In-memory LRU cache of Drawables for DrawableLoader, with a budget of one eighth of the heap
 * limit, counted in bytes.
 */
package com.android.volley.toolbox;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Drawable 的内存 LRU 缓存，容量为堆上限的 1/8（按位图字节数计）；evictAll() 清空。
 */
public class ImageLruCache extends LruCache<String, Drawable> implements DrawableLoader.ImageCache {
    public ImageLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        // A bitmap drawable counts its byte size; any other drawable counts as 1, so only bitmaps
        // really use up the budget.
        return value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null
                ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
    }
}
