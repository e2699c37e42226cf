/*
 * Runnable that calls saveChangedImage with isSaveAll false. The target index is the clicked
 * thumbnail's Integer tag, which reloadFooter set.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

class FooterUiTask implements Runnable {
    final FooterClickListener listener;

    FooterUiTask(FooterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.saveChangedImage((Integer) listener.footerView.getTag(), false);
    }
}
