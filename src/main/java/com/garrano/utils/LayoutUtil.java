/*
 * Computes the pixel width and height of promo slides from a CMS size parameter and a built-in
 * base size. The base width is scaled by the screen height on tablets, or the screen width on
 * phones, divided by the base's standard resolution, and the height then follows the CMS image's
 * aspect ratio. All static fields are evaluated when the class loads, so the WebCMSDataManager
 * config and OTTApplication.sContext must already be ready.
 */
package com.garrano.utils;

import com.garrano.OTTApplication;
import com.garrano.api.datamanager.WebCMSDataManager;

public class LayoutUtil {

    private static String imgParamCMS = WebCMSDataManager.getInstance().getConfig().promoParam;
    /**
     * The regex splits at every boundary between a digit and a non-digit, so "960x536@1080"
     * becomes ["960","x","536","@","1080"], with width at 0, height at 2 and standard resolution
     * at 4.
     */
    private static String[] imgSizeCMS = imgParamCMS.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

    private static String imgParamBase = Util.isTablet(OTTApplication.sContext)?"1146x640@1920":"960x536@1080";
    private static String[] imgSizeBase = imgParamBase.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

    public static double appRatio = Util.isTablet(OTTApplication.sContext)?(double)Constant.SIZE.SCREEN_H/getStandardResolution():(double)Constant.SIZE.SCREEN_W/getStandardResolution();

    private static int getCMSImageHeight(){
        // A parameter with a non-digit prefix such as "a:960x536" splits as
        // ["a:","960","x","536"], which moves each number one index later.
        if (imgParamCMS.contains(":")) {
            return  Integer.parseInt(imgSizeCMS[3]);
        } else {
            return  Integer.parseInt(imgSizeCMS[2]);
        }
    }

    private static int getCMSImageWidth(){
        int w = 0;
        // Returns 0 when the base split has fewer than four pieces.
        if (imgSizeBase.length >= 4) {
            if (imgParamCMS.contains(":")) {
                w =  Integer.parseInt(imgSizeCMS[1]);
            } else {
                w = Integer.parseInt(imgSizeCMS[0]);
            }
        }
        return w;
    }

    private static int getBaseImageWidth(){
        int w = 0;
        if (imgSizeBase.length >= 4) {
            w = Integer.parseInt(imgSizeBase[0]) ;
        }
        return w;
    }
    private static int getBaseImageHeight(){
        int w = 0;
        if (imgSizeBase.length >= 4) {
            w = Integer.parseInt(imgSizeBase[2]) ;
        }
        return w;
    }

    private static int getWidth(){
        int w = getBaseImageWidth();
        if(w > 0) {
            int standardResolution = getStandardResolution();
            if(standardResolution > 0){
                if (Util.isTablet(OTTApplication.sContext)) {
                    // Multiplication comes before the integer division: a phone with SCREEN_W 720,
                    // base width 960 and standard 1080 gives 720 * 960 / 1080 = 640.
                    w = Constant.SIZE.SCREEN_H * w /standardResolution;
                }else {
                    w = Constant.SIZE.SCREEN_W * w / standardResolution;
                }
            }
        }
        return  w;
    }

    private static int getHeight(){
        // Keeps the CMS aspect ratio: CMS 960x536 with a width of 640 gives 536 * 640 / 960 = 357
        // after truncation.
        int h = getCMSImageHeight()* getWidth()/getCMSImageWidth();
        return h;
    }

    private static int getStandardResolution(){
        // Reads the number after "@", such as 1080, and returns 0 when the base has no "@".
        return (imgParamBase.indexOf("@") != -1 ) ? Integer.parseInt(imgSizeBase[4]): 0;
    }

    public static int getPromoSlideWidth(){
        return getWidth();
    }

    public static int getPromoSlideHeight(){
        return getHeight();
    }
    public static double promoRatio(){
        // Recomputes the same formula as appRatio on each call; SCREEN_W 720 over 1080 gives about
        // 0.667.
        return Util.isTablet(OTTApplication.sContext)?(double)Constant.SIZE.SCREEN_H/getStandardResolution():(double)Constant.SIZE.SCREEN_W/getStandardResolution();
    }

}
