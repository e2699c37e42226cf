/*
 * Click handler for the thumbnails that reloadFooter builds. Each click posts a FooterUiTask onto
 * the activity's UI thread, which saves the current photo and opens the tapped one.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

import android.view.View;

class FooterClickListener implements View.OnClickListener {

    final PhotosEditorActivity activity;
    final View footerView;

    FooterClickListener(PhotosEditorActivity activity, View footerView) {
        this.activity = activity;
        this.footerView = footerView;
    }

    @Override
    public void onClick(View view) {
        this.activity.runOnUiThread(new FooterUiTask(this));
    }
}
