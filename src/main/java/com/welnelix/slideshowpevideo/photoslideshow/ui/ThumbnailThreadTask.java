/*
 * Runnable that calls saveChangedImage with isSaveAll false and the thumbnail's Integer tag, which
 * is its index in photoPaths as set by loadFooter.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

class ThumbnailThreadTask implements Runnable {
    final ThumbnailThreadClickListener listener;

    ThumbnailThreadTask(ThumbnailThreadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.saveChangedImage((Integer) listener.thumbnailView.getTag(), false);
    }
}
