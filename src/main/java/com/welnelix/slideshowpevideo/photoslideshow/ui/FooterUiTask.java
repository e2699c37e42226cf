package com.welnelix.slideshowpevideo.photoslideshow.ui;

/**
 * Saves the current photo and switches to the index stored in the footer's tag.
 */
class FooterUiTask implements Runnable {
    final FooterClickListener listener;

    FooterUiTask(FooterClickListener lis2) {
        this.listener = lis2;
    }

    @Override
    public void run() {
        FooterClickListener clickEventListener = this.listener;
        clickEventListener.activity.saveChangedImage(((Integer) clickEventListener.footerView.getTag()).intValue(), false);
    }
}
