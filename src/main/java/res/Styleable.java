/*
 * Holds arrays of attribute ids. The position of an entry fixes the index its value is read at.
 */
package res;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes.
 */
public final class Styleable {

    /**
     * MusicPlayPauseView's attributes; index 0 is isCircleDraw (whether the circle is drawn).
     */
    public static final int[] PLAY_PAUSE_VIEW = {com.zinn.photovideomaker.R.attr.isCircleDraw};

    private Styleable() {
    }
}
