package com.garrano.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garrano.api.data.CMSImage;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;

import java.util.List;

/**
 * Fetches images ahead of the screens that show them, into ImageCacheManager's disk cache, and
 * makes the blurred copies used as backgrounds. A blurred copy is cached under the image's url
 * plus "_blurred", the url the backgrounds ask the image loader for. All calls belong on the main
 * thread, like the image loader itself.
 */
public class ImageDownloadUtil {

    private static final String LOG_TAG = "ImageDownloadUtil";
    private static final String BLURRED_SUFFIX = "_blurred";
    // The image is shrunk to this width before blurring; the view scales it up again
    private static final int BLUR_WIDTH = 100;
    private static final int BLUR_RADIUS = 4;

    public interface CacheBlurImageListener {
        /**
         * @param blur_url url of the cached blurred image, or "" when the image could not be loaded
         */
        void finishedCacheBlurImage(String blur_url);
    }

    public void downloadPromoImages_v2() {
        for (String url : Util.getAllPromoImages()) {
            download(url);
        }
    }

    public void downloadLoginImages_v2(String url) {
        download(url);
    }

    /**
     * The CMS images, which are the registration screens' pictures.
     */
    public void downloadAllRemainingRegistrationImages() {
        CMSImage[] images = WebCMSDataManager.getInstance().mImages;
        if (images == null) {
            return;
        }
        for (CMSImage image : images) {
            download(image.url);
        }
    }

    /**
     * The upsell backgrounds of the packages the user has not bought, in the size
     * OrderSubscriptionFragment picks for this screen.
     */
    public void downloadUnSubcribeImages(List<String> unsubcribePids) {
        if (unsubcribePids == null || WebCMSDataManager.getInstance().mSubscriptions == null) {
            return;
        }
        float ratio = (float) Constant.SIZE.SCREEN_W / (float) Constant.SIZE.SCREEN_H;
        boolean isTablet = "tab".equals(Util.getDevice());
        for (String pid : unsubcribePids) {
            Subscription subscription = Subscription.getSubscriptionById(pid);
            if (subscription != null) {
                download(subscription.getBgImageUrlByRatio(ratio, isTablet));
            }
        }
    }

    public void blurImage(String url) {
        downloadBlurImageFromURL(url, null);
    }

    public void downloadBlurImageFromURL(final String url, final CacheBlurImageListener listener) {
        final String blurUrl = url + BLURRED_SUFFIX;
        if (ImageCacheManager.getInstance().isExistFileAtUrl(blurUrl)) {
            if (listener != null) {
                listener.finishedCacheBlurImage(blurUrl);
            }
            return;
        }
        ImageCacheManager.getInstance().getImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // An immediate answer without a bitmap only says the download has started
                if (bitmap == null) {
                    return;
                }
                ImageCacheManager.getInstance().putBitmap(blurUrl, blur(bitmap));
                if (listener != null) {
                    listener.finishedCacheBlurImage(blurUrl);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOG_TAG, "[downloadBlurImageFromURL] failed: " + url);
                if (listener != null) {
                    listener.finishedCacheBlurImage("");
                }
            }
        });
    }

    private void download(final String url) {
        if (TextUtils.isEmpty(url) || ImageCacheManager.getInstance().isExistFileAtUrl(url)) {
            return;
        }
        // The image loader puts the answer in the cache; nothing else is done with it
        ImageCacheManager.getInstance().getImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOG_TAG, "[download] failed: " + url);
            }
        });
    }

    /**
     * Shrinks the image, then runs a box blur across the rows and down the columns.
     */
    private Bitmap blur(Bitmap source) {
        int width = Math.min(BLUR_WIDTH, source.getWidth());
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rowPass = new int[pixels.length];
        boxBlur(pixels, rowPass, width, height, 1, width);
        boxBlur(rowPass, pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with BLUR_RADIUS neighbours on either side along one direction.
     * count lines of length pixels each; step moves along a line, lineStep to the next line.
     */
    private void boxBlur(int[] in, int[] out, int length, int count, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                for (int j = from; j <= to; j++) {
                    int color = in[start + j * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
