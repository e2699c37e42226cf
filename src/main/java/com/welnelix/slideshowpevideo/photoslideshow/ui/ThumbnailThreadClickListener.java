/*
 * Click handler for the thumbnails that loadFooter builds. Each click starts a new Thread running
 * ThumbnailThreadTask, so saveChangedImage is called on that thread rather than the click's.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

import android.view.View;

class ThumbnailThreadClickListener implements View.OnClickListener {
    final PhotosEditorActivity activity;
    final View thumbnailView;

    ThumbnailThreadClickListener(PhotosEditorActivity activity, View thumbnailView) {
        this.activity = activity;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void onClick(View view) {
        new Thread(new ThumbnailThreadTask(this)).start();
    }
}
