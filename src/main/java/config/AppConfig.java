/*
 * Holds mutable static sizes that start at 720 and are overwritten from the screen width at
 * start-up, so code that reads them earlier sees 720. It also holds a fixed file name and the
 * theme hook.
 */
package config;

import android.app.Activity;

import com.zinn.photovideomaker.R;

/**
 * App-wide settings: editor and preview sizes, the ffmpeg concat list name and the theme.
 */
public class AppConfig {
    /**
     * Side of the editor's square in px (the screen width once AppInitializer has run).
     */
    public static int size = 720;
    /**
     * Height of the video preview in px.
     */
    public static int PREVIEW_HEIGHT = 720;
    public static final String LIST_FILE_NAME = "list.txt";

    /**
     * Sets the app theme; call before super.onCreate.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
