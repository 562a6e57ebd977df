/*
 * Lists the entries of the app's external download folder in a grid. Tapping one opens
 * DownLoadSubjectActivity with that entry's name, after an interstitial ad if one is ready.
 * onCreate sets up the locked drawer, the ads, the header colour and the grid click listener.
 * onResume rescans the folder every time the screen comes back, so the grid shows folders added or
 * removed in the meantime. fileNames links the two: onResume fills it and builds the adapter from
 * it, and the click listener indexes it by grid position.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadClassActivity extends BaseActivity   implements  NavigationView.OnNavigationItemSelectedListener {

    LinearLayout loadingProgress;
    RelativeLayout mainPageLayout;
    RelativeLayout mainTopLayout;
    GridView downloadGridView;

    DownloadClassAdapter adapter;

    /**
     * Null until onResume finds the folder; index i matches grid position i because the adapter is
     * built from this same list.
     */
    List<String> fileNames;

    /**
     * Shown when the download folder is missing or empty.
     */
    TextView emptyText;
    ImageView drawerButton;
    //no internet layout
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;

    private PastPaperDao dataSource;
    private InterstitialAd interstitialAd;
    private LinearLayout adContainer;
    private AdBannerLoader bannerAd;

    /**
     * Called once in onCreate and again after each interstitial closes or fails to load, so the
     * next tap has a fresh ad to try.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        DrawerLayout drawerLayoutObj = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();

        if (id == R.id.nav_exit) {
            Intent i = new Intent(DownloadClassActivity.this, ClassesActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EXIT", true);
            startActivity(i);

        }
        if (id == R.id.nav_dwnload) {
            // Starts a second instance of this same screen on top of the current one.
            Intent i = new Intent(DownloadClassActivity.this, DownloadClassActivity.class);

            startActivity(i);

        }
        if (id == R.id.nav_share) {
            AppUtils.shareApp(getApplicationContext().getResources().getString(R.string.app_name)+" https://play.google.com/store/apps/details?id=" + getPackageName(), DownloadClassActivity.this);
        }
        if (id == R.id.nav_rate) {
            AppUtils.rateApp(DownloadClassActivity.this);
        }

        drawerLayoutObj.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_layout);

        // Declared final so the drawer button's anonymous listener can capture it.
        final DrawerLayout drawerLayoutObj = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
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

        dataSource = new PastPaperDao(getApplicationContext());
        //no_internet xml find
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);

        downloadGridView = (GridView) findViewById(R.id.downloadgridview);
        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);
        // The ad container stays hidden until the banner's onAdLoaded adds the view and shows it.
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");

        TextView mainheadingText = (TextView) findViewById(R.id.mainheading_text);
        TextView subselectText = (TextView) findViewById(R.id.subselect_text);

        emptyText = (TextView) findViewById(R.id.emptyText);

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

                // Taking adView out first keeps addView from throwing IllegalStateException if the
                // banner loads again while already attached here.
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
        if (color == " ") {
            color = "#125ecf";
        }
        // parseColor throws IllegalArgumentException on text that isn't a colour string.
        mainTopLayout.setBackgroundColor(Color.parseColor(color));
        loadingProgress.setBackgroundColor(Color.parseColor(color));

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayoutObj.openDrawer(Gravity.LEFT);
            }

        });

        // Uses fileNames from the last onResume; the tapped entry's name goes to the next screen
        // as the "clas" extra.
        downloadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final Intent intent = new Intent(DownloadClassActivity.this,DownLoadSubjectActivity.class);
                intent.putExtra("clas",fileNames.get(position));
                // If an ad is ready it is shown and navigation waits for onAdClosed below;
                // otherwise the next screen opens at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }
                // The listener is replaced on every tap, so onAdClosed always starts the intent
                // from the latest tap.
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The next ad is requested before leaving, so it may be loaded by the time
                        // the user returns and taps again.
                        requestInterstitialAd();
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failed load only triggers another request; this callback never starts
                        // an activity.
                        requestInterstitialAd();

                    }
                });

            }
        });
    }

    /**
     * Runs after onCreate and on every return to this screen, rebuilding fileNames and the adapter
     * from the folder's current contents.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // list the downloaded class folders; an empty download folder is removed
        String rootPath = Environment.getExternalStorageDirectory().toString()+"/Android/data/com.beeducated.pk.twelfthclassnotes/files/Download/12th Class Notes";
        Log.d("root1",rootPath);
        File baseDirectory = new File(rootPath);
        // listFiles returns null when the path doesn't exist or isn't a directory, and that case
        // is treated as "nothing downloaded".
        File[] files = baseDirectory.listFiles();
        if (files == null) {
          emptyText.setVisibility(View.VISIBLE);

        } else {
            emptyText.setVisibility(View.GONE);
            fileNames = new ArrayList<>();
            // Every entry becomes a grid item, plain files as well as folders, in listFiles order,
            // which isn't guaranteed to be sorted.
            for (File file : files) {
                fileNames.add(file.getName());
            }
            adapter = new DownloadClassAdapter(DownloadClassActivity.this,fileNames);
            downloadGridView.setAdapter(adapter);
        }

        if(files!=null) {
            // An existing but empty folder gets the empty adapter built above, the empty text, and
            // deletion (File.delete removes only empty directories). For example, with 0 entries
            // the folder is deleted here, and the next onResume sees listFiles return null.
            if (files.length == 0) {
                baseDirectory.delete();

                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
