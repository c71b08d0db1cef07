/*
 * Loads an image from a URL on a new background thread and hands the decoded bitmap to an
 * ImageView on the main thread. With a memory cache, the URL string is looked up first. On a miss,
 * the download is shrunk to the screen width and stored under that key. Without a cache, every
 * call downloads again at full size.
 */
package com.ixtador.customerapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLImageLoader {

    private final static String TAG = "URLImageLoader";

    /**
     * Runnable that does the fetch. The two-argument constructor leaves the context and cache
     * null, which turns off both the cache lookup and scaling.
     */
    private static class ImageLoader implements Runnable {
        private String mPath;
        private OnImageLoadListener mListener;
        private LruCache<String, Bitmap> mMemoryCache;
        private Context mContext;

        public ImageLoader(String path, OnImageLoadListener listener) {
            mPath = path;
            mListener = listener;
        }

        public ImageLoader(Context context, String path, LruCache<String, Bitmap> cache, OnImageLoadListener listener) {
            mContext = context;
            mPath = path;
            mMemoryCache = cache;
            mListener = listener;
        }

        @Override
        public void run() {
            try {
                // A cache hit skips the network entirely, and the cached, already scaled bitmap
                // goes straight to the listener.
                Bitmap bitmap = (mMemoryCache != null && mMemoryCache.get(mPath) != null) ? mMemoryCache.get(mPath) : null;
                if (bitmap == null) {
                    URL url = new URL(mPath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving
                    // memory for opaque images.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    URLConnection connection = url.openConnection();
                    InputStream in = null;
                    try {
                        in = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode. That null reaches
                        // the listener and clears the target image.
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        // The nested finally blocks make the disconnect run even if closing the
                        // stream throws.
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } finally {
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        }
                    }
                    Float scale;
                    if (bitmap != null && mMemoryCache != null) {
                        // Scale down to the screen width before caching, never up
                        scale = (float) (ViewUtils.screenWidth(mContext) / (float) bitmap.getWidth());
                        if (scale > 1) {
                            scale = 1.0f;
                        }
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap, (int) (bitmap.getWidth() * scale),
                                (int) (bitmap.getHeight() * scale), false);
                        mMemoryCache.put(mPath, bitmap);
                    }
                }
                // Not reached when the URL is malformed or the download fails. Those errors are
                // only logged, and the target keeps its current image.
                mListener.onImageLoad(bitmap);
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        public interface OnImageLoadListener {
            public void onImageLoad(Bitmap bitmap);
        }
    }

    public static void loadImage(String url, final ImageView target) {
        ImageLoader.OnImageLoadListener listener = new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(final Bitmap bitmap) {
                // Views may only be touched on the main thread, so the result is posted to the
                // main looper instead of being set from the loader thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(bitmap);
                    }
                });
            }
        };
        ImageLoader loader = new ImageLoader(url, listener);
        Thread loaderThread = new Thread(loader);
        loaderThread.start();
    }

    /**
     * Cache-aware form of the other overload. The context is used only to read the screen width
     * for scaling.
     */
    public static void loadImage(Context context, String url, final ImageView target, LruCache<String, Bitmap> memoryCache) {
        ImageLoader.OnImageLoadListener listener = new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(final Bitmap bitmap) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(bitmap);
                    }
                });
            }
        };
        ImageLoader loader = new ImageLoader(context, url, memoryCache, listener);
        Thread loaderThread = new Thread(loader);
        loaderThread.start();
    }
}
