package com.dorrivex.NuanTalk.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley image loader: its own request queue (whose disk cache keeps the fetched
 * files) and a memory cache of decoded bitmaps, an eighth of the heap at most.
 */
public class ImageLoaderHelper extends ImageLoader {

    private static ImageLoaderHelper instance;

    private ImageLoaderHelper(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Made on first use from the application context when init has not run yet.
     */
    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) init(ContextHelper.getContext());
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
            instance = new ImageLoaderHelper(queue, new BitmapCache());
        }
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
