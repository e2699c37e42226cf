/*
 * Each method returns a fresh argument array for one ffmpeg run, and every array starts with -y so
 * an existing output file is overwritten. The two image commands share videoFilter, so their clips
 * come out with the same size, frame rate and pixel format. Stream-copy concatenation needs
 * exactly that match.
 */
package utils;

/**
 * Builds the ffmpeg argument lists (without the program name) of the slideshow steps.
 */
public class FfmpegCommands {

    /**
     * One image shown for seconds, fitted into a resolution x resolution H.264 video.
     */
    public static String[] singleImageCommand(String img, String out, float seconds, int resolution) {
        // -loop 1 repeats the single input image without end, and -t cuts the output at seconds;
        // for example String.valueOf(1.5f) gives "1.5".
        return new String[]{"-y", "-loop", "1", "-i", img, "-t", String.valueOf(seconds),
                "-vf", videoFilter(resolution), "-c:v", "libx264", "-preset", "ultrafast", out};
    }

    /**
     * The numbered images of pattern (e.g. "/dir/.%d.jpg" from 0 on), each shown for seconds.
     * The images may differ in size: the filters take each new size as it comes, since rebuilding
     * them would drop the frame that fps holds.
     */
    public static String[] slideshowCommand(float seconds, String pattern, String out, int resolution) {
        // -framerate "1/" + seconds makes each input image last seconds. For example, 2.0 gives
        // "1/2.0", half a frame per second, and fps=25 in the filter then repeats each image for
        // 50 output frames.
        return new String[]{"-y", "-reinit_filter", "0", "-framerate", "1/" + seconds,
                "-start_number", "0", "-i", pattern, "-vf", videoFilter(resolution), "-c:v", "libx264",
                "-preset", "ultrafast", out};
    }

    /**
     * Joins the files named in a concat list ("file '<path>'" lines) without re-encoding.
     */
    public static String[] concatCommand(String listFile, String out) {
        // -safe 0 lets the list name absolute paths, which the concat demuxer otherwise refuses.
        // With -c copy the listed files must share codec parameters.
        return new String[]{"-y", "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", out};
    }

    /**
     * The video's picture with the audio's sound, cut to the shorter of the two.
     */
    public static String[] combineAudioCommand(String video, String audio, String out) {
        // The -map options take video from the first input and audio from the second. The video
        // stream is copied as is, while the audio is re-encoded to AAC.
        return new String[]{"-y", "-i", video, "-i", audio, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-shortest", out};
    }

    /**
     * Screen-blends the frame image (scaled to the video) over every video frame: its black parts
     * leave the video as it is. Audio, if any, is kept.
     */
    public static String[] frameCommand(String video, String frameImage, String out) {
        // scale2ref resizes input 1, the frame image, to the size of input 0. Both are turned into
        // planar RGB so the screen blend works per colour channel, then back to yuv420p for
        // libx264.
        String filter = "[1:v][0:v]scale2ref[f][v];[v]format=gbrp[vr];[f]format=gbrp[fr];"
                + "[vr][fr]blend=all_mode=screen,format=yuv420p[out]";
        // "0:a?" maps the video's audio only when it has some, so a silent input doesn't make
        // ffmpeg fail. The audio is copied while the picture is re-encoded.
        return new String[]{"-y", "-i", video, "-i", frameImage, "-filter_complex", filter,
                "-map", "[out]", "-map", "0:a?", "-c:v", "libx264", "-preset", "ultrafast",
                "-c:a", "copy", out};
    }

    /**
     * 25 fps, each image scaled to fit the square and centred on black, keeping its shape.
     */
    private static String videoFilter(int resolution) {
        String size = resolution + ":" + resolution;
        // Take resolution 1080 and a 640x480 image: decrease fits it to 1080x810, and pad centres
        // it on a black 1080x1080 canvas at (0, 135). eval=frame recomputes the offsets for every
        // frame, which is needed when image sizes change mid-stream. setsar=1 keeps pixels square.
        return "fps=25,scale=" + size + ":force_original_aspect_ratio=decrease,pad=" + size
                + ":(ow-iw)/2:(oh-ih)/2:eval=frame,setsar=1,format=yuv420p";
    }
}
