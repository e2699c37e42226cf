/*
 * Overwrites ScreenUtils.screenWidth, AppConfig.size and AppConfig.PREVIEW_HEIGHT with the
 * activity's current display width in pixels. Code that reads those values before this runs sees
 * the defaults. BlurKit is given the application context rather than the activity.
 */
package startup;

import android.app.Activity;
import android.util.DisplayMetrics;

import app.blur.BlurKit;
import config.AppConfig;
import utils.ScreenUtils;

/**
 * Start-up work: the blur engine and the screen-dependent sizes.
 */
public class AppInitializer {

    public static void init(Activity activity) {
        BlurKit.init(activity.getApplicationContext());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        ScreenUtils.screenWidth = width;
        AppConfig.size = width;
        // The slideshow is square, so the preview is as high as the screen is wide.
        AppConfig.PREVIEW_HEIGHT = width;
    }
}
