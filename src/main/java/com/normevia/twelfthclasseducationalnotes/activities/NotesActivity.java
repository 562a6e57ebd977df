/*
 * Shows a grid of note images from the serialized NoteImageListResponse in the intent, with the
 * header and loading view tinted by the course color stored in preferences. Going back several
 * levels uses the static AppConstants.screensToClose: the Classes, Subjects and Chapters buttons
 * set it to 3, 2 or 1 and finish, and onResume decrements it and keeps finishing while it stays
 * above zero. A result for permission request 1 resumes the grid adapter's download. The
 * interstitial and banner ads follow the same flow as MainActivity.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normevia.twelfthclasseducationalnotes.adapters.NotesDownloadAdapter;
import com.normevia.twelfthclasseducationalnotes.api.ApiService;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;
import com.normevia.twelfthclasseducationalnotes.models.NoteImageListResponse;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows notes in a grid from a serialized NoteImageListResponse passed in the intent. The top
 * buttons jump back several screens through AppConstants.screensToClose.
 */
public class NotesActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback{

    RelativeLayout mainPageLayout;
    Button classButton,subjectButton;
    NoteImageListResponse notesData;
    LinearLayout loadingProgress;
    ApiService apiService;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    GridView notesGrid;
    ImageView likeImage,drawerButton;
    private InterstitialAd interstitialAd;
    NotesDownloadAdapter notesAdapter;
    private LinearLayout adsLayout;

    private AdBannerLoader bannerAdManager;
    int counter=0;
    /**
     * Taken from the application object; one screen view named "Screen-" plus screenName is sent
     * in each onCreate.
     */
    private Tracker tracker;
    String screenName="12th Notes Section";
    Button chapterButton;
    RelativeLayout topLayout;

    private void showLoading() {
        mainPageLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        loadingProgress.setVisibility(View.GONE);
        mainPageLayout.setVisibility(View.VISIBLE);
    }
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();
        // Exit starts ClassesActivity with CLEAR_TOP, which finishes the activities above it in
        // the task if it is already there, and passes EXIT set to true.
        if (id == R.id.nav_exit) {
            Intent intent = new Intent(NotesActivity.this, ClassesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
        if (id == R.id.nav_dwnload) {
            Intent intent=new Intent(NotesActivity.this,DownloadClassActivity.class);
            startActivity(intent);
        }
        if (id == R.id.nav_share) {
            String message = getApplicationContext().getResources()
                    .getString(R.string.app_name) +
                    " https://play.google.com/store/apps/details?id=" + getPackageName();
            AppUtils.shareApp(message, NotesActivity.this);
        }
        if (id == R.id.nav_rate) {
            AppUtils.rateApp(NotesActivity.this);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onBackPressed() {
        // Keeps the default back behavior and adds the reverse slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_activity);
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("Screen-" + screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Swiping cannot open the drawer here; drawerButton still opens it in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        requestInterstitialAd();
        drawerButton=(ImageView)findViewById(R.id.btn_drawer);
        loadingProgress=(LinearLayout)findViewById(R.id.loadingProgress);
        mainPageLayout=(RelativeLayout) findViewById(R.id.mainpage_layout);
        apiService=(RetrofitClient.getClient(getApplicationContext())).create(ApiService.class);
        noInternetLayout=(LinearLayout)findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText=(TextView)findViewById(R.id.retry_text);
        retryButton=(Button) findViewById(R.id.retry_button);
        classButton=(Button)findViewById(R.id.class_btn);
        chapterButton=(Button)findViewById(R.id.chpBtn);
        subjectButton=(Button)findViewById(R.id.subjct_btn);
        notesGrid=(GridView)findViewById(R.id.notesgridview);
        likeImage=(ImageView)findViewById(R.id.like_Image);
        topLayout=(RelativeLayout)findViewById(R.id.mainTopLayout);
        adsLayout=(LinearLayout)findViewById(R.id.class_root_layout_for_ads);
        adsLayout.setVisibility(View.GONE);

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView head=(TextView)findViewById(R.id.mainheading_text);
        TextView subselect=(TextView)findViewById(R.id.subselect_text);
        head.setTypeface(font);
        subselect.setTypeface(font);

        final AdView adView=new AdView(this);
        bannerAdManager=new AdBannerLoader(adView,this,getResources().getString(R.string.banner_ad_unit_id),
                AdSize.SMART_BANNER);
        bannerAdManager.loadAd();

        // The banner is added to adsLayout only after it loads, and removed first so a repeated
        // load event does not give it a second parent.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
                if (adsLayout != null) {
                    adsLayout.removeView(adView);
                }
                adsLayout.setVisibility(View.VISIBLE);
                adsLayout.addView(adView);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // The color saved when the course was tapped; Color.parseColor throws
        // IllegalArgumentException if the stored text cannot be parsed.
        String colorString=AppUtils.getString(getApplicationContext(),
                AppConstants.defaultString,
                AppConstants.colorKey);
        topLayout.setBackgroundColor(Color.parseColor(colorString));
        loadingProgress.setBackgroundColor(Color.parseColor(colorString));
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with the "bundle" extra.
        notesData=(NoteImageListResponse) getIntent().getExtras().getSerializable("bundle");
        // finish only schedules the close, so the lines below still run when the list is empty.
        if (notesData.getNoteImages().size()==0){
            AppUtils.showToast(getApplicationContext(),"No Data in this Section, Try again later");
            finish();
        }
        // The adapter is built synchronously, so the loading view is shown and hidden within this
        // call.
        showLoading();
        // Given this activity as well as the application context; its startDownload is called from
        // onRequestPermissionsResult.
        notesAdapter=new NotesDownloadAdapter(getApplicationContext(),notesData.getNoteImages(),NotesActivity.this);
        notesGrid.setAdapter(notesAdapter);
        showContent();
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The navigation buttons set how many screens to close on the way back
        classButton.setText("Classes");
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3, screens that decrement on resume as this one does close at 2 and 1, and
                // the one that reaches 0 stays, three levels back.
                AppConstants.screensToClose = 3;
                finish();
            }
        });
        subjectButton.setText("Subjects");
        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.screensToClose = 2;
                finish();
            }
        });
        chapterButton.setText("Chapters");
        chapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.screensToClose = 1;
                finish();
            }
        });

        // The listener is replaced on each tap; with an ad ready, the download screen opens only
        // after the ad closes, otherwise it opens now and a new ad load starts.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent=new Intent(NotesActivity.this,DownloadClassActivity.class);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    requestInterstitialAd();
                    startActivity(intent);
                    overridePendingTransition(R.anim.down_in, R.anim.up_out);
                }
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        requestInterstitialAd();
                        startActivity(intent);
                        overridePendingTransition(R.anim.down_in, R.anim.up_out);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    notesAdapter.startDownload();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    Toast.makeText(this, "Permission Denied, You cannot use local drive ",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keep closing screens until the requested level is reached
        AppConstants.screensToClose--;
        if (AppConstants.screensToClose > 0) {
            finish();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }
    }
}
