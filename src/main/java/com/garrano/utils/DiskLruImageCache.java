package com.garrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept as files, one per key, in a folder of the cache directory. A file's modification
 * time marks its last use; when the folder grows past its size, the least recently used files go.
 */
public class DiskLruImageCache {

    private static final String LOG_TAG = "DiskLruImageCache";

    private final File mDirectory;
    private final long mMaxSize;
    private final Bitmap.CompressFormat mCompressFormat;
    private final int mQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        // Same cache root as the request queue: external storage when there is one
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            rootCache = context.getCacheDir();
        }
        mDirectory = new File(rootCache, uniqueName);
        mDirectory.mkdirs();
        mMaxSize = diskCacheSize;
        mCompressFormat = compressFormat;
        mQuality = quality;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        File file = getFile(key);
        // Written under another name first, so a reader never decodes half a file
        File tmp = new File(mDirectory, key + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            if (bitmap.compress(mCompressFormat, mQuality, out)) {
                out.close();
                out = null;
                if (tmp.renameTo(file)) {
                    trimToSize();
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "[put] " + key, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
        tmp.delete();
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // unreadable, so drop it and let the image be fetched again
            file.delete();
        } else {
            file.setLastModified(System.currentTimeMillis());
        }
        return bitmap;
    }

    public synchronized boolean containsKey(String key) {
        return getFile(key).exists();
    }

    private File getFile(String key) {
        return new File(mDirectory, key);
    }

    private void trimToSize() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= mMaxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > mMaxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
