// Stand-in for the mobile-ffmpeg library (not served): the callback of FFmpeg.executeAsync.
package com.arthenica.mobileffmpeg;

/**
 * Told the execution id and ffmpeg's exit code (0 success) on the main thread.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
