package com.android.volley.toolbox;

import com.android.volley.RequestQueue;

/**
 * 以 Drawable 形式加载网络图片的加载器：持有请求队列和内存缓存（HttpUtils 初始化时创建）。
 */
public class DrawableLoader {
    /** 图片内存缓存 */
    public interface ImageCache {
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public DrawableLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }
}
