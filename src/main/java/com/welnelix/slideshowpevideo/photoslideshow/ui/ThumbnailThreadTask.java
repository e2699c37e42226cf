package com.welnelix.slideshowpevideo.photoslideshow.ui;

/**
 * Saves the current photo and switches to the thumbnail's tagged index; runs on its own thread.
 */
class ThumbnailThreadTask implements Runnable {
    final ThumbnailThreadClickListener listener;

    ThumbnailThreadTask(ThumbnailThreadClickListener lis2) {
        this.listener = lis2;
    }

    @Override
    public void run() {
        ThumbnailThreadClickListener clickEventListener = this.listener;
        clickEventListener.activity.saveChangedImage((Integer) clickEventListener.thumbnailView.getTag(), false);
    }
}
