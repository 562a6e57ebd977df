/*
 * Shows, in a grid, the past-paper rows from the local database that match the class and subject
 * passed in the launching intent. onCreate first sends an analytics screen view, then wires a
 * locked navigation drawer and starts an interstitial and a banner ad loading. It then tints the
 * header from a stored colour, filters the PastPaperDao results and hands the matches to
 * PastPaperAdapter. onNavigationItemSelected routes drawer menu picks to other screens and then
 * closes the drawer.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevia.twelfthclasseducationalnotes.adapters.PastPaperAdapter;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.database.PastPaperDao;
import com.normevia.twelfthclasseducationalnotes.models.NoteImage;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drawer listener so onCreate can register the activity itself with the
 * NavigationView.
 */
public class DownloadActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    LinearLayout loadingProgress;
    RelativeLayout mainPageLayout;
    RelativeLayout mainTopLayout;
    GridView downloadGridView;
    /**
     * allItems holds every row PastPaperDao returned, while filteredItems keeps only the rows that
     * pass the class and subject test in onCreate.
     */
    List<NoteImage> allItems;
    List<NoteImage> filteredItems;
    String className;
    String subjectName;
    PastPaperAdapter adapter;
    ImageView drawerButton;
    //no internet layout
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    private PastPaperDao dataSource;
    private InterstitialAd interstitialAd;
    private LinearLayout adContainer;
    private AdBannerLoader bannerAd;
    //Analytics
    private Tracker tracker;
    /**
     * Sent to the tracker with a "Screen-" prefix.
     */
    String screenName="12th Chapters Section";


    /**
     * Must run only after onCreate has created interstitialAd and set its unit id, because loadAd
     * needs both.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }
    /**
     * Each menu id is checked on its own; whatever was picked, the drawer is closed and true is
     * returned so the item is treated as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        DrawerLayout drawerLayoutObj = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();

        if (id == R.id.nav_exit) {
            Intent i = new Intent(DownloadActivity.this, ClassesActivity.class);

            // CLEAR_TOP brings an existing ClassesActivity forward and drops the activities above
            // it; the EXIT extra is left for ClassesActivity to act on.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EXIT", true);
            startActivity(i);


        }
        if (id == R.id.nav_dwnload) {
            Intent i = new Intent(DownloadActivity.this, DownloadClassActivity.class);


            startActivity(i);


        }

        if (id == R.id.nav_share) {
            // The share text is the app name followed by a store listing link built from this
            // package name.
            AppUtils.shareApp(getApplicationContext().getResources().getString(R.string.app_name)+" https://play.google.com/store/apps/details?id=" + getPackageName(), DownloadActivity.this);
        }
        if (id == R.id.nav_rate) {
            AppUtils.rateApp(DownloadActivity.this);
        }

        drawerLayoutObj.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadlist_layout);

        // The cast requires the application object to be an AnalyticsApplication, otherwise it
        // throws ClassCastException.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("Screen-"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        DrawerLayout drawerLayoutObj = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        // Locked closed means a swipe can't open the drawer; the drawer button below still opens
        // it, because openDrawer works on a locked drawer.
        drawerLayoutObj.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //intrestial
        interstitialAd = new InterstitialAd(this);
        // The unit id has to be set before requestInterstitialAd calls loadAd.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Begin loading your interstitial.
        requestInterstitialAd();


        drawerButton = (ImageView) findViewById(R.id.btn_drawer);
        loadingProgress = (LinearLayout) findViewById(R.id.loadingProgress);
        mainPageLayout = (RelativeLayout) findViewById(R.id.mainpage_layout);
        downloadGridView = (GridView) findViewById(R.id.download_gridview);
        dataSource = new PastPaperDao(getApplicationContext());
        //no_internet xml find
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);

        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);

        // The ad container is hidden a few lines below and becomes visible only in the banner's
        // onAdLoaded.
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");

        TextView mainheadingText = (TextView) findViewById(R.id.mainheading_text);
        TextView subselectText = (TextView) findViewById(R.id.subselect_text);

        mainheadingText.setTypeface(font);
        subselectText.setTypeface(font);
        adContainer.setVisibility(View.GONE);

        final AdView adView = new AdView(this);
        bannerAd = new AdBannerLoader(adView, this, getResources().getString(R.string.banner_ad_unit_id), AdSize.SMART_BANNER);
        bannerAd.loadAd();
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Removing adView before adding it again keeps addView from throwing
                // IllegalStateException when a second load arrives and the view already has this
                // container as its parent.
                if (adContainer != null) {
                    adContainer.removeView(adView);
                }
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        //getting color from shared prefs
        String color = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey);
        // parseColor accepts only colour strings such as "#125ecf" and throws
        // IllegalArgumentException on anything else, so the stored preference must hold one.
        mainTopLayout.setBackgroundColor(Color.parseColor(color));
        loadingProgress.setBackgroundColor(Color.parseColor(color));
        // If the intent has no extras, getExtras returns null. A missing "subject" or "clas" key
        // gives null here, and equalsIgnoreCase(null) then returns false, so no row matches.
        Bundle extras = getIntent().getExtras();
        subjectName = extras.getString("subject");
        className = extras.getString("clas");


        allItems = dataSource.getPastPapers();
        filteredItems = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {

            // Each row's cache path is matched to the class and its local path to the subject,
            // ignoring case. For example, className "Part 1" matches a row with cache path "PART
            // 1", but the row is kept only if its local path also equals subjectName.
            if (allItems.get(i).getCachePath().equalsIgnoreCase(className) && allItems.get(i).getLocalPath().equalsIgnoreCase(subjectName)) {
                filteredItems.add(allItems.get(i));
            }
        }
            // When nothing matches, no adapter is set and the grid stays blank; this screen shows
            // no empty-state text.
            if(filteredItems.size()!=0) {

                adapter = new PastPaperAdapter(DownloadActivity.this, filteredItems, subjectName, className);
                downloadGridView.setAdapter(adapter);
            }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the drawer from code, which the locked-closed mode still allows.
                drawerLayoutObj.openDrawer(Gravity.LEFT);

            }

        });
    }
}
