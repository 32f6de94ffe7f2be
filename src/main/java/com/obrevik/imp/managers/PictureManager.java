/*
 * Sets up the Universal Image Loader once per process with a 4 MiB in-memory LRU cache, a 50 MiB
 * disk cache and three loader threads, and builds one shared set of display options. init must run
 * once before getUIL or getDIO return anything but null, and a second call throws. Assign
 * placeholder before init, because the options capture its value when they are built.
 */
package com.obrevik.imp.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PictureManager {
    private static PictureManager instance;
    private static ImageLoader UIL; // Universal ImageLoader
    private static DisplayImageOptions dio; //Display options
    public static Drawable placeholder;

    private PictureManager(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .memoryCacheSize(4 * 1024 * 1024)
                .threadPoolSize(3)
                .build();
        // getInstance returns the library's single process-wide loader, so this configuration
        // applies to every caller of getUIL.
        UIL = ImageLoader.getInstance();
        UIL.init(config);
        dio = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageOnFail(placeholder)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void init(Context context) throws Exception {
        if (instance != null)
            throw new Exception("BasketManager already initialized!");
        instance = new PictureManager(context);
    }

    public static ImageLoader getUIL() {
        return UIL;
    }

    public static DisplayImageOptions getDIO() {
        return dio;
    }
}
