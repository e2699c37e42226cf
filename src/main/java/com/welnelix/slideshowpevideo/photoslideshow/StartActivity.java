/*
 * Launch screen. It initialises the app and storage, shows a large native ad, and offers two
 * buttons that open the photo album or the list of saved videos once storage permissions are held.
 * Permission requests go through a consent dialog, whose button calls requestPermissions with a
 * code. onRequestPermissionsResult uses that code to choose what to open: 1 from startup opens
 * nothing, 123 opens the album and 234 opens the video list. Any denial shows a dialog pointing to
 * the app's settings. Back shows a cross-promotion dialog whose exit button finishes the activity.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welnelix.slideshowpevideo.photoslideshow.gallery.MyAlbumActivity;
import com.zinn.photovideomaker.R;

import adapter.MoreAppsAdapter;
import startup.AppInitializer;
import utils.StorageUtils;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    ImageView makeVideoView, myCreationView;
    Animation slideRightAnim, rightToLeftAnim;
    /**
     * Both storage permissions are requested together, but the results only check grantResults[0],
     * which is WRITE_EXTERNAL_STORAGE.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    Dialog consentDialog, moreAppsDialog;

    /**
     * appNames, appIcons and appPackages are parallel arrays: grid position i shows name i and
     * icon i and opens package i, so all three must keep the same length and order.
     */
    String appNames[] = {"Ludo in Mobile","Mp3 & Music Cutter", "Live Mobile address\n Tracker","Gps Route\n Finder","Reduce Image size","Call Recorder"};
    int appIcons[] = {R.drawable.calc,R.drawable.findcaller,R.drawable.indian,R.drawable.route, R.drawable.driving,R.drawable.blurapp};

    String[] appPackages = {"com.zinn.ludo","com.zinn.mp3cutter.voicerchangeringtonemaker","com.zinn.currentlocation","com.zinn.Gpsrouteaddressfinder","com.zinn.imageresizerphoto","zinn.callrecorder"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        AppInitializer.init( this);
        // StorageUtils.init runs here on a background thread and again on the main thread in
        // onResume, which follows onCreate, so both calls may overlap.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StorageUtils.init(StartActivity.this);
            }
        });
        thread.start();


        setContentView(R.layout.activity_main_test);


        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        rightToLeftAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        // loadNativeAd assigns this container to a FrameLayout, so rootViewGroup in
        // activity_main_test must be one.
        loadNativeAd(R.id.rootViewGroup,R.layout.ad_unified_large);
        requestStoragePermissions();

        setupButtons();
    }

    private void requestStoragePermissions() { // Check Permissions Now
        // At startup the consent dialog appears only when a permission is missing. Its request
        // code 1 opens nothing after a grant.
        if (!hasPermissions(this,permissions)) {
            showConsentDialog(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing more to do

                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(StartActivity.this, MyAlbumActivity.class);
                    startActivity(intent);

                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 234:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(StartActivity.this, ListVideosActivity.class);
                    startActivity(intent);

                } else {
                    showPermissionDeniedDialog();
                }
                break;
        }

    }

    /**
     * Opens this app's system details page in a new task, where the user can grant the
     * permissions.
     */
    private void openAppSettings(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void setupButtons(){
        makeVideoView = findViewById(R.id.makeVideo);
        myCreationView = findViewById(R.id.myCreation);
        makeVideoView.startAnimation(slideRightAnim);

        myCreationView.startAnimation(rightToLeftAnim);

        makeVideoView.setOnClickListener(this);
        myCreationView.setOnClickListener(this);
    }


    public void showConsentDialog(final int requestCode) {
        Log.e("", "showDialog: Called");
        // A new Dialog is created on every call and replaces consentDialog; only the latest one is
        // dismissed in onDestroy.
        consentDialog = new Dialog(this, R.style.AppTheme_NoActionBar);

        consentDialog.setContentView(R.layout.dialog_consent);
        Button accessBtn = consentDialog.findViewById(R.id.accessBtn);
        accessBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                consentDialog.dismiss();
                // The caller's requestCode reaches onRequestPermissionsResult unchanged and
                // chooses which screen opens after a grant.
                ActivityCompat.requestPermissions(StartActivity.this,
                        permissions,
                        requestCode);
                Log.e("srrequestmypermission", "not granted");
            }
        });
        consentDialog.show();
    }


    public void showMoreAppsDialog() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            moreAppsDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            moreAppsDialog = new Dialog(this);

        // FEATURE_LEFT_ICON must be requested before setContentView. The icon itself is set only
        // after show().
        moreAppsDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        moreAppsDialog.setContentView(R.layout.cross_promo);
        moreAppsDialog.setTitle("More Apps");

        GridView grid = moreAppsDialog.findViewById(R.id.grid);


        MoreAppsAdapter adapter = new MoreAppsAdapter(this, appNames, appIcons);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                // position indexes appPackages in the same order the adapter got names and icons.
                openPlayStore(appPackages[position]);
            }
        });


        grid.setAdapter(adapter);
        Button exitBtn = moreAppsDialog.findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moreAppsDialog.dismiss();
                // Exit dismisses the dialog and finishes the activity; the onBackPressed override
                // below leaves no other back path out of this screen.
                finish();
            }
        });
        Button btnCancel = moreAppsDialog.findViewById(R.id.cancelBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moreAppsDialog.dismiss();
            }
        });


        Button rateme=moreAppsDialog.findViewById(R.id.rateme);
        rateme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rate opens this app's own store listing.
                openPlayStore(getPackageName());
                moreAppsDialog.dismiss();
            }
        });
        // Show CustomDialog
        moreAppsDialog.show();

        // Set Icon
        moreAppsDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
    }


    /**
     * Non-cancelable, so the user must pick either Settings or Cancel.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

// Add the buttons
        builder.setTitle("Permissions Required");
        builder.setCancelable(false);
        builder.setMessage("Please grant required permissions in Application Settings under Permissions");
        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                openAppSettings();
                // User clicked Go to Settings
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // User cancelled the dialog
            }
        });

// Show the AlertDialog

        builder.show();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens the cross-promotion dialog.
        showMoreAppsDialog();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-initialises storage on every resume, including the first one right after onCreate.
        StorageUtils.init(this);
    }

    @Override
    public void onDestroy() {
        // Dismissing the consent dialog before destruction keeps it from outliving its window.
        if (consentDialog != null) {
            consentDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.makeVideo: {
                // Permissions are checked at click time. When one is missing, the navigation is
                // deferred to onRequestPermissionsResult through code 123 or 234.
                if (!hasPermissions(this,permissions)) {
                    showConsentDialog(123);
                } else {
                    startActivity(new Intent(StartActivity.this, MyAlbumActivity.class));
                }
                break;
            }
            case R.id.myCreation: {
                if (!hasPermissions(this,permissions)) {
                    showConsentDialog(234);
                } else {
                    startActivity(new Intent(StartActivity.this, ListVideosActivity.class));
                }
                break;
            }
        }
    }
}
