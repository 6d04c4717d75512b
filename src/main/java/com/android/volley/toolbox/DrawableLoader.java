/*
 * Loads network images as Drawables through a Volley RequestQueue, with an in-memory cache in
 * front. get() first looks up a key built from the size limits and the url, and a hit is reported
 * once, immediately, without any request. On a miss it reports an empty container at once and
 * queues an ImageRequest. When that request succeeds, it transforms the bitmap if a transformer is
 * given, caches the wrapped Drawable, fills the same container and reports it again with
 * isImmediate false.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 以 Drawable 形式加载网络图片的加载器：持有请求队列和内存缓存（HttpUtils 初始化时创建）。
 */
public class DrawableLoader {
    /** 图片内存缓存 */
    public interface ImageCache {
        Drawable get(String key);

        Drawable put(String key, Drawable drawable);
    }

    /** 加载结果回调：先立即回调一次（缓存命中时带图，否则为空），加载完成后在主线程再回调 */
    public interface DrawableListener extends Response.ErrorListener {
        void onResponse(DrawableContainer container, boolean isImmediate);
    }

    /** 一次加载：持有结果图片，可取消仍在进行的请求 */
    public static class DrawableContainer {
        private Drawable mDrawable;
        private final ImageRequest mRequest;

        DrawableContainer(Drawable drawable, ImageRequest request) {
            mDrawable = drawable;
            mRequest = request;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        public void cancelRequest() {
            if (mRequest != null) {
                mRequest.cancel();
            }
        }
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public DrawableLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public DrawableContainer get(String url, final DrawableListener listener, int maxWidth, int maxHeight,
            final BitmapTransformerFactory.BitmapTransformer transformer) {
        // The size limits are part of the key. The same url at 100x100 and at 0x0 gives the keys
        // "100x100#url" and "0x0#url", so it is cached twice.
        final String key = maxWidth + "x" + maxHeight + "#" + url;
        Drawable cached = mCache.get(key);
        if (cached != null) {
            DrawableContainer container = new DrawableContainer(cached, null);
            listener.onResponse(container, true);
            return container;
        }
        // A one-element array lets the anonymous listener reach the container, which can only be
        // built after the request exists. It is filled before the request is queued, so the
        // success callback finds it set.
        final DrawableContainer[] holder = new DrawableContainer[1];
        // Failures go straight to listener.onErrorResponse, because the same listener is also
        // passed as the request's error listener.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                Drawable drawable = new BitmapDrawable(transformer == null ? bitmap : transformer.transform(bitmap));
                // The transformed drawable is stored under the size key, so a later hit skips both
                // the download and the transform. The transformer itself is not part of the key.
                mCache.put(key, drawable);
                holder[0].mDrawable = drawable;
                listener.onResponse(holder[0], false);
            }
        }, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, listener);
        holder[0] = new DrawableContainer(null, request);
        listener.onResponse(holder[0], true);
        mRequestQueue.add(request);
        return holder[0];
    }
}
