/*
 * Shared base for the app's activities. It owns the banner, native and interstitial ads from the
 * Google Mobile Ads SDK, the loading and processing dialogs, a main-thread handler, and the
 * loadTask runner that executeTask replaces. Subclasses call initBannerContainer, loadNativeAd or
 * loadInterstitialAd after setContentView, because each one looks up views by id. The lifecycle
 * overrides then pause, resume and destroy what was created. UI work from any thread goes through
 * postTask, which queues a UiTask on handler, so showProcessing, hideProcessing and executeTask
 * run on the main thread in the order they were posted.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welnelix.slideshowpevideo.photoslideshow.system.App;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zinn.photovideomaker.R;

import tasks.TaskCallback;
import tasks.TaskRunner;
import tasks.UiTask;
import utils.Prefs;

/**
 * Base activity with the app's common ad, dialog and permission helpers.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate by casting the application context, so the manifest's application class must
     * be App or the cast throws ClassCastException.
     */
    protected App app;
    /**
     * A fresh runner is created in onCreate. Each executeTask later swaps in a new one through
     * TaskStarter, and each AdTask keeps the runner that was current when it was created.
     */
    public TaskRunner loadTask;


    /**
     * Handler to post messages (UiTask) to the main thread.
     */
    final Handler handler = new Handler() {
        /*
        * Handles/dispatches message posted by postTask()
        *
        * @param msg
        * */

        @Override
        public void handleMessage(Message msg) {
            // Every message sent through postTask carries a UiTask in obj. Any message sent to
            // this handler with a different obj fails the cast.
            super.handleMessage(msg);
            ((UiTask) msg.obj).run();
        }
    };


    private ProgressDialog loadingDialog;
    /**
     * Non-null only while the processing dialog is up; showProcessing and hideProcessing treat
     * null as the not-showing state.
     */
    private ProgressDialog processingDialog;
    /**
     * Holds the loaded interstitial until it is shown or its load fails. When keepAd is false,
     * onPause and onBackPressed also clear it.
     */
    public InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    /**
     * False by default and whenever loadInterstitialAd(false) was the last call. While false,
     * pausing or pressing back drops the loaded interstitial.
     */
    private boolean keepAd = false;
    public boolean adsEnabled = true;


    /**
     * Hook called from the load callback right after the ad is stored in interstitialAd and before
     * its full-screen callback is attached.
     */
    public void onInterstitialLoaded(InterstitialAd ad) {

    }

    /**
     * Hook called after the interstitial is dismissed and dismissLoading has already run.
     */
    public void onAdDismissed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTask = new TaskRunner();
        app = (App) getApplicationContext();

    }

    /**
     * Tries the store app's market URI first. If startActivity throws, for example when no app
     * handles that scheme, it falls back to the web URL; any exception from the fallback reaches
     * the caller.
     */
    public void openPlayStore(String packagename) {
        try {
            String url = "market://details?id=" + packagename;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } catch (Exception ex) {
            String url = "https://play.google.com/store/apps/details?id=" + packagename;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);


        }
    }


    /**
     * Banner, native and interstitial loads all build their request here, so one override in a
     * subclass changes the request for all three.
     */
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }



    /**
     * Binds each asset view from the inflated layout by id, fills it, and hides each optional
     * asset the ad lacks. The layout must contain every one of these ids with matching view types
     * (TextView, Button, ImageView, RatingBar), or the casts and setVisibility calls fail. The
     * headline is set without a null check.
     */
    private void populateNativeAdView(NativeAd nativeAd,
                                      NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The remaining assets may be missing, so check before displaying them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }





        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }


        // Star rating is a Double from the SDK, converted to float for the RatingBar; a missing
        // rating hides the bar instead of showing zero stars.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Attach the native ad to the populated view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onDestroy() {
        // Releases the ads this activity created, then dismisses the loading dialog while the
        // window still exists, before super.onDestroy.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. Only the home (up) item is handled, by finishing the
        // activity; every other item returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        // Unless keepAd was set by the last loadInterstitialAd call, the loaded interstitial is
        // dropped here, so it is not shown after the user returns.
        if (!keepAd) {
            interstitialAd = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Same rule as onPause, applied after super.onBackPressed has run.
        if (!keepAd) {
            interstitialAd = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }



    /**
     * Checks if all given permissions are granted .
     *
     * @param context     context of the activity
     * @param permissions Permission names to get checked
     * @return a boolean representing if all given permissions are granted
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the method returns true without
        // checking. A null context, a null array or an empty array also yields true.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dismisses the loading dialog
     */
    protected void dismissLoading() {
        // Dismissing can throw once the window is gone; the exception is only printed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the suitable ad size for the banner according to device
     *
     * @return
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // The width in dp is pixels divided by density, truncated. For example 1080 px at density
        // 2.75 gives 392 dp, which the SDK turns into an anchored adaptive banner for the current
        // orientation.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads the banner ad view
     */
    private void loadBannerAd() {
        // Gone the banner container a primary step before loading the ad and making it visible after ad loading is done
        adContainer.setVisibility(View.GONE);
        // The container was hidden just above; the listener override below makes it visible once
        // onAdLoaded() is called.
        bannerAdView = new AdView(this.getActivity());
        // Size and ad unit id must both be set before loadAd is called below.
        bannerAdView.setAdSize(getAdSize());

        bannerAdView.setAdUnitId(this.getResources().getString(R.string.ad_banner));


        // Only onAdLoaded is overridden, so when a load fails the container stays GONE.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show the banner container after loading the ad
                adContainer.setVisibility(View.VISIBLE);
                bannerAdView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.app_gray));
                super.onAdLoaded();

            }
        });
        // Loading is asynchronous. The view is added right after the load starts while the
        // container is still hidden, and the listener reveals it later.
        bannerAdView.loadAd(createAdRequest());

        /* Added this loaded banner to the banner container */
        adContainer.addView(bannerAdView);


    }

    /**
     * Initializes the ad container and loads the ad banner
     *
     * @param adId
     */

    public void initBannerContainer(int adId) {
        // adId must name a container in the current layout, so this must run after setContentView.
        // If the id is missing, adContainer is null and loadBannerAd throws at its first line.
        adContainer = findViewById(adId);
        loadBannerAd();

    }

    /**
     * Loads a native ad into the given container
     */
    public void loadNativeAd(final int containerId, final int layoutId) {

        // Builds a loader for the native ad unit. On success the ad is inflated from layoutId and
        // placed in containerId, replacing whatever that container held.
        AdLoader.Builder builder =
                new AdLoader.Builder(this, this.getResources().getString(R.string.ad_native_ad));


        AdLoader adLoader =
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // The load can finish after the activity is destroyed; in that case the
                        // new ad is destroyed and nothing is shown.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }

                        // Show the ad.

                        FrameLayout frameLayout =
                                findViewById(containerId);

                        // Inflated with a null parent, so the layout's root must be a
                        // NativeAdView, and that root's XML layout params are not applied.
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(layoutId, null);

                        populateNativeAdView(nativeAd, adView);
                        // Kept so a reload or onDestroy destroys it.
                        if (BaseActivity.this.nativeAd != null) {
                            BaseActivity.this.nativeAd.destroy();
                        }
                        BaseActivity.this.nativeAd = nativeAd;

                        // The container must be a FrameLayout. Removing its old children first
                        // keeps repeated loads from stacking ads.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);


                    }

                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) { // Handle the failure by logging
                        // Failures are only logged; the container keeps its previous content.
                        Log.e("BaseActivity", "Native Ad onAdFailedToLoad: " + adError.toString());


                    }
                }).
                        withNativeAdOptions(new NativeAdOptions.Builder().build()).
                        build();

        adLoader.loadAd(createAdRequest());

    }

    /**
     * keepAd is stored before the asynchronous load starts. It then decides whether onPause and
     * onBackPressed clear the ad that arrives, and any ad already held.
     */
    public void loadInterstitialAd(boolean keepAd) {
        this.keepAd = keepAd;


        InterstitialAd.load(this, this.getResources().getString(R.string.ad_interstitial),
                createAdRequest(), new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.e("Marlow", "mInterstitialAd onAdFailedToLoad " + loadAdError.getMessage());
                        // Cleared on failure, so showInterstitialAd and recordAdSyncTime do
                        // nothing until a later load succeeds.
                        interstitialAd = null;

                    }


                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.e("BaseActivity", " Marlow mInterstitialAd onAdLoaded");
                        // Order matters: a subclass that shows the ad inside onInterstitialLoaded
                        // does so before the full-screen callback below is attached.
                        onInterstitialLoaded(interstitialAd);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.e("Marlow", "The mInterstitialAd  was dismissed.");
                                // Dismissal first closes any loading dialog, then notifies
                                // subclasses through onAdDismissed.
                                dismissLoading();
                                onAdDismissed();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // A show failure is only logged, and interstitialAd still refers
                                // to the ad.
                                Log.e("Marlow", "The mInterstitialAd failed to show.");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // After onAdShowedFullScreenContent() runs, interstitialAd is null again, so the same ad is
                                // not shown twice through this field.
                                interstitialAd = null;
                                Log.e("Marlow", "The mInterstitialAd was shown.");

                            }


                        });


                    }
                });


    }

    /**
     * Shows the interstitial ad on the UI thread and records the ad sync time
     */
    public void recordAdSyncTime() {
        // The null check runs on the calling thread, while show() and the timestamp (ms since epoch,
        // key "ad_sync_time") run later on the UI thread.
        try {
            if (interstitialAd != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show(BaseActivity.this);
                        // The timestamp is written right after show() is called, not when the ad
                        // is dismissed.
                        Prefs.putLong(BaseActivity.this, "ad_sync_time", System.currentTimeMillis());
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the interstitial ad
     */
    public void showInterstitialAd() {
        try {
            // Unlike recordAdSyncTime, this shows on the calling thread and saves no timestamp. It
            // does nothing when no ad is loaded.
            if (interstitialAd != null) {

                interstitialAd.show(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns activity context
     *
     * @return
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Posts a task to main ui thread
     *
     * @param runnable
     */
    public void postTask(UiTask runnable) {
        // obtainMessage takes a pooled Message. Only obj is read in handleMessage, and messages
        // are handled in send order.
        Message msg = handler.obtainMessage(0, runnable);
        handler.sendMessage(msg);
    }



    /**
     * Toggles the processing dialog: dismisses it if shown, otherwise shows it
     */
    public void showProcessing() {
        // This is a toggle, not a pure show: if a processing dialog is already up, the call
        // dismisses it. The check runs inside the posted task, so two quick calls show the dialog
        // and then hide it.
        postTask(new UiTask() {
            @Override
            public void run() {
                if (processingDialog != null) {
                    processingDialog.dismiss();
                    processingDialog = null;
                } else {
                    processingDialog = new ProgressDialog(BaseActivity.this);
                    processingDialog.setCancelable(false);
                    processingDialog.setMessage("Processing...");
                    processingDialog.show();
                }

            }
        });
    }
    /**
     * Hides processing dialog*/
    public void hideProcessing() {

        postTask(new UiTask() {
            @Override
            public void run() {

                // Does nothing when no dialog is showing. It runs after any showProcessing posted
                // earlier, so a show followed by a hide ends hidden.
                if (processingDialog != null) {
                    processingDialog.dismiss();
                    processingDialog = null;
                }

            }
        });


    }

    protected void showToast(String message){
        Toast toast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
        // Centres the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
        toast.show();

    }

    /**
     *
     * Executes the given task
     *
     * @param callback
     * */
    public void executeTask(TaskCallback callback){
        // The TaskStarter is posted rather than run here, so the new runner is created and started
        // on the main thread in post order.
        postTask(new TaskStarter(this,callback));
    }

}
