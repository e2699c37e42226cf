package com.welnelix.slideshowpevideo.photoslideshow.system;

import android.app.Application;

/**
 * The app's Application class, named in the manifest.
 */
public class App extends Application {
}
