/*
 * Lists files already downloaded for one class, from a folder named after the class under external
 * storage. The class name arrives in the "clas" extra. onResume rebuilds the file-name list each
 * time the screen appears, and the grid click uses that list to open DownloadActivity with the
 * subject and class. An interstitial comes first when one is loaded. A missing folder shows the
 * empty text, and an empty folder is deleted and the screen closed. The drawer offers exit,
 * downloads, share and rate.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.adapters.DownloadClassAdapter;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.database.PastPaperDao;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadSubjectActivity extends BaseActivity implements  NavigationView.OnNavigationItemSelectedListener {

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        int id = item.getItemId();
        // Exit goes back to ClassesActivity with CLEAR_TOP. With the standard launch mode, the
        // existing instance is finished and recreated, so its onCreate sees EXIT true and
        // finishes.
        if (id == R.id.nav_exit) {

            Intent intent = new Intent(this, ClassesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
        if (id == R.id.nav_dwnload) {


            // Opens the downloads screen again on top of this one.
            startActivity(new Intent(this, DownloadClassActivity.class));

        }
        if (id == R.id.nav_share) {


            AppUtils.shareApp(getApplicationContext().getResources().getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this);

        }
        if (id == R.id.nav_rate) {


            AppUtils.rateApp(this);
        }
        // Closes the drawer for every item, after any action above has started.
        drawer.closeDrawer(Gravity.START);
        return true;

    }
    LinearLayout loadingProgress;
    RelativeLayout mainPageLayout;
    RelativeLayout mainTopLayout;
    GridView fileGridView;
    DownloadClassAdapter fileAdapter;
    List<String> fileNames;
    TextView emptyText;
    String themeColor;
    ImageView drawerButton;
    String className;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    private PastPaperDao storage;
    private InterstitialAd interstitialAd;
    private LinearLayout adContainer;
    private AdBannerLoader bannerAdLoader;

    /**
     * Loads a default ad request into this screen's interstitial, at start-up and after each show
     * or skip.
     */
    private void loadInterstitialAd() {
        AdRequest adrequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adrequest);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The reverse slide animation then
        // undoes the forward one used to open screens.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Locked closed: the drawer is opened only from the drawer button
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Created and loaded before the grid's click handler can call isLoaded or show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();

        drawerButton=(ImageView)findViewById(R.id.btn_drawer);
        loadingProgress = (LinearLayout) findViewById(R.id.loadingProgress);
        mainPageLayout = (RelativeLayout) findViewById(R.id.mainpage_layout);
        storage = new PastPaperDao(getApplicationContext());
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);
        fileGridView = (GridView) findViewById(R.id.downloadgridview);
        emptyText = (TextView) findViewById(R.id.emptyText);
        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView headingText = (TextView) findViewById(R.id.mainheading_text);
        TextView subSelectText = (TextView) findViewById(R.id.subselect_text);
        headingText.setTypeface(tf);
        subSelectText.setTypeface(tf);

        // Stays hidden until the banner's onAdLoaded adds the ad view.
        adContainer.setVisibility(View.GONE);

        final AdView mAdView = new AdView(this);
        bannerAdLoader = new AdBannerLoader(mAdView, this, getResources().getString(R.string.banner_ad_unit_id), AdSize.SMART_BANNER);
        bannerAdLoader.loadAd();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adContainer != null) {
                    // Removing the view first lets onAdLoaded run more than once, since addView
                    // throws for a view that already has a parent.
                    adContainer.removeView(mAdView);
                }
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(mAdView);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();


            }
        });

        themeColor = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey);
        // A single space marks a value missing from preferences. A fixed fallback color is used
        // then, so Color.parseColor is given a color string.
        if (" ".equals(themeColor)) {
            themeColor = "#d43c6f";
        }
        mainTopLayout.setBackgroundColor(Color.parseColor(themeColor));
        loadingProgress.setBackgroundColor(Color.parseColor(themeColor));
        // The caller must pass extras holding "clas". With no extras at all, getExtras() is null
        // and this line throws.
        className=getIntent().getExtras().getString("clas");
        fileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Intent intent = new Intent(DownLoadSubjectActivity.this, DownloadActivity.class);
                // fileNames is rebuilt in onResume, which runs before the grid can take taps, so
                // the position indexes the list shown.
                intent.putExtra("subject", fileNames.get(position));
                intent.putExtra("clas", className);

                // With a loaded ad, DownloadActivity is started from the listener's onAdClosed.
                // Otherwise a new ad is requested and the screen opens at once.
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();

                }
                else {
                    loadInterstitialAd();
                    startActivity(intent);
                    DownLoadSubjectActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
                // Set on each tap, this replaces the previous listener, so closing the ad opens
                // the file tapped last.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        loadInterstitialAd();
                        startActivity(intent);
                        DownLoadSubjectActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Asks for another ad after a failed load, so a later tap may find one
                        // ready.
                        loadInterstitialAd();


                    }
                });


            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The folder path ends with the class name from the "clas" extra, so each class lists only
        // its own files.
        String root = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.beeducated.pk.twelfthclassnotes/files/Download/12th Class Notes/"+className;
        File folder = new File(root);
        Log.d("ptahaa",folder.getAbsolutePath());

        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read. Then only the
        // empty text is shown, and any adapter set earlier stays.
        if (files == null) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // Names are listed in the order listFiles returns them, which is not sorted.
            fileNames = new ArrayList<>();
            for (File file : files) {
                fileNames.add(file.getName());
            }
            fileAdapter = new DownloadClassAdapter(this,fileNames);
            fileGridView.setAdapter(fileAdapter);
        }

        // an empty class folder is removed and the screen closed
        if(files != null){
            if (files.length == 0) {
                folder.delete();

                finish();
            }
        }
    }
}
