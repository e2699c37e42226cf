/*
 * Holds 720 until some code assigns the real width; any code may read or overwrite it.
 */
package utils;

/**
 * Screen width in px, set at start-up by AppInitializer.
 */
public class ScreenUtils {
    public static int screenWidth = 720;
}
