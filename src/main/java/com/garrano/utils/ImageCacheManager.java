/*
 * Image cache behind Volley's ImageLoader, holding a 10 MB PNG disk cache and a memory LruCache
 * sized to one eighth of the maximum heap. init must run before anything else, because it creates
 * the disk cache, the loader and the memory cache. Volley calls getBitmap and putBitmap, which
 * read and write the disk cache under a key hashed from the URL. A disk miss on a blurred URL
 * starts blurring the unblurred source.
 */
package com.garrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.garrano.api.datamanager.WebCMSDataManager;

import org.apache.commons.lang3.StringUtils;

public class ImageCacheManager implements ImageLoader.ImageCache {

    private static final String            LOG_TAG                       = "ImageCacheManager";

    private static final Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static final int               DISK_IMAGECACHE_QUALITY         = 100;
    /**
     * 1024 * 1024 * 10 = 10485760 bytes.
     */
    private static final int               DISK_IMAGECACHE_SIZE            = 1024*1024*10;

    private        DiskLruImageCache       mDiskCache;
    private        ImageLoader             mImageLoader;
    private LruCache<String, Bitmap> mMemoryCache;

    private static ImageCacheManager mInstance;

    /**
     * The maximum heap in kilobytes: a 256 MB heap gives 262144 KB, and one eighth of that is a
     * 32768 KB cache.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 8;

    public static ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    /**
     * Initialize the cache.
     *
     * @param context
     * @param uniqueName
     */
    public void init(Context context, String uniqueName) {
        mDiskCache = new DiskLruImageCache(context, uniqueName, DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
        mImageLoader = new ImageLoader(WebCMSDataManager.getInstance().getRequestQueue(), this);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // A 1000x500 ARGB_8888 bitmap is 2000000 bytes, which counts as 1953 KB against the
            // limit.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    @Override
    public Bitmap getBitmap(String url) {
        try {
            // A miss on a "_blurred" URL starts blurring the URL with that marker removed, but
            // this call still returns null. Use before init turns the NullPointerException into
            // IllegalStateException.
            Bitmap bitmap = mDiskCache.getBitmap(createKey(url)) ;
            if (bitmap == null && url.contains("_blurred")){
                String imgUrl = url.replace("_blurred","");
                ImageDownloadUtil imgUtil = new ImageDownloadUtil();
                imgUtil.blurImage(imgUrl);
            }
            return bitmap;
        } catch (NullPointerException e ) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }

    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            // Before init, the NullPointerException from the unset disk cache becomes
            // IllegalStateException.
            mDiskCache.put(createKey(url), bitmap);
        } catch (NullPointerException e ) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void getImage(String url, ImageLoader.ImageListener listener){

        mImageLoader.get(url, listener);
    }

    public ImageLoader getImageLoader(){
        return mImageLoader;
    }

    // Creates a cache key based on a url value
    private String createKey(String url) {
        // keep the whole url when it has no "http:" part
        int start = Math.max(StringUtils.indexOfIgnoreCase(url, "http:"), 0);
        String path = StringUtils.substring(url, start);
        String code = String.valueOf(path.hashCode());
        Log.d(LOG_TAG, "[createKey] " + code + " " + path);
        return code;
    }

    public boolean isExistFileAtUrl(String url){
        boolean isExist ;
        // Unlike getBitmap, this returns false before init instead of throwing.
        if( mDiskCache == null) {
            isExist = false;
        } else {
            String key = createKey(url);
            isExist = mDiskCache.containsKey(key);
            Log.d(LOG_TAG, "[isExistFileAtUrl] " + isExist + " url:" + url);
        }
        return isExist;
    }

    public void blurImage(String url){
        ImageDownloadUtil imgUtil = new ImageDownloadUtil();
        imgUtil.blurImage(url);
    }
}
