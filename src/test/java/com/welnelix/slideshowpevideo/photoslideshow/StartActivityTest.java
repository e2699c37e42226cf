/*
 * Drives StartActivity under Robolectric along three paths: the storage consent dialog and the
 * denied-permission route to the app's settings page, the two home buttons and the back-press
 * dialog with its app grid, and a native ad filling the root container once one is delivered. Each
 * test builds a fresh activity with setup(). It then reads Robolectric's shadow state (latest
 * dialog, next started intent, last permission request) right after each click, so every assertion
 * depends on the step before it.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.welnelix.slideshowpevideo.photoslideshow.gallery.MyAlbumActivity;
import com.zinn.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * With nothing granted, setup() alone shows the consent dialog, and its access button requests
     * permissions with code 1, the same code fed back below.
     */
    @Test
    public void withoutPermissionsAsksAndDeniedLeadsToSettings() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.accessBtn).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen

        // One denied result is passed for each of the two requested entries, which must produce
        // the "Permissions Required" alert.
        activity.onRequestPermissionsResult(1, activity.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(denied).getTitle().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the positive click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zinn.photovideomaker", settings.getDataString());
    }

    /**
     * After Device.grantStorage() no dialog appears at setup, so each button can be clicked at
     * once and must start exactly the named screen.
     */
    @Test
    public void withPermissionsOpensScreensAndBackShowsMoreApps() {
        Device.grantStorage();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.makeVideo).performClick();
        assertEquals(MyAlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.myCreation).performClick();
        assertEquals(ListVideosActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A first back press only opens the dialog: cancelling it must leave the activity
        // unfinished.
        activity.onBackPressed();
        Dialog more = ShadowDialog.getLatestDialog();
        GridView grid = more.findViewById(R.id.grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 2 is passed as both position and id, and the started intent must be a VIEW of a
        // store details link.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zinn.currentlocation", store.getDataString());
        more.findViewById(R.id.cancelBtn).performClick();
        assertFalse(more.isShowing());
        assertFalse(activity.isFinishing());

        // Only the exit button of the reopened dialog finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The root stays empty after setup and idling, and holds exactly one inflated ad view after
     * last().deliver and a second idle.
     */
    @Test
    public void nativeAdFillsRootOnlyWhenHanded() {
        Device.grantStorage();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout root = activity.findViewById(R.id.rootViewGroup);
        assertEquals(0, root.getChildCount());

        // Only the headline and call to action are non-null, so body and stars must be GONE while
        // the call to action stays VISIBLE.
        AdLoader.last().deliver(new NativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return null; }
            public String getCallToAction() { return "Install"; }
            public Image getIcon() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return null; }
            public Double getStarRating() { return null; }
            public String getAdvertiser() { return null; }
            public void destroy() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, root.getChildCount());
        assertEquals("Headline", ((TextView) root.findViewById(R.id.ad_headline)).getText().toString());
        TextView action = root.findViewById(R.id.ad_call_to_action);
        assertEquals("Install", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ad_body).getVisibility());
        // The stars view must exist though hidden, so a missing view fails here rather than as a
        // null dereference on the next line.
        assertNotNull(root.findViewById(R.id.ad_stars));
        assertEquals(View.GONE, root.findViewById(R.id.ad_stars).getVisibility());
    }
}
