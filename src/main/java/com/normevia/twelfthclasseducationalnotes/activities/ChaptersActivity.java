/*
 * Shows one subject's chapters as a grid and, when a chapter is tapped, fetches its notes from the
 * server and opens the notes screen. The chapter list arrives as a serializable extra. The tapped
 * chapter's id passes through app preferences from the click handler to fetchNotesAndOpen, which
 * posts it with Retrofit and hands the reply to NotesActivity. A single interstitial ad can stand
 * in front of both the notes and download screens, and whichever flow set its listener last
 * decides what opens when the ad closes. The static AppConstants.screensToClose counter is raised
 * by the Classes and Subjects buttons and lowered in onResume, so several stacked screens can
 * close in turn.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.adapters.ChapterAdapter;
import com.normevia.twelfthclasseducationalnotes.api.ApiService;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.normevia.twelfthclasseducationalnotes.utils.NetworkUtils;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;
import com.normevia.twelfthclasseducationalnotes.models.NoteImageListResponse;
import com.normevia.twelfthclasseducationalnotes.models.NoteListResponse;
import com.normevia.twelfthclasseducationalnotes.models.Request;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ChaptersActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Used by both the notes and download flows. It is reloaded after each close, or whenever it
     * was not ready at a tap, so a later navigation may show it.
     */
    private InterstitialAd interstitialAd;
    private AdBannerLoader bannerAd;
    /**
     * 0 while the chapter grid shows and 1 while a notes fetch is loading; onResume uses 1 to
     * bring the grid back after returning.
     */
    int viewState = 0;
    GridView chapterGridView;
    private TextView retryText;
    private Button retryButton;
    private LinearLayout adContainer;
    Button classButton;
    Button subjectButton;
    LinearLayout loadingProgress;
    ImageView drawerButton;
    ImageView likeImage;
    RelativeLayout mainTopLayout;
    ApiService notesApi;
    NoteListResponse chapterList;
    NoteImageListResponse notesData;
    /**
     * Built in onResponse and read by the interstitial's close listener, so closing the ad opens
     * the notes for the chapter fetched last.
     */
    Intent notesIntent;
    RelativeLayout mainPageLayout;
    private LinearLayout noInternetLayout;
    ChapterAdapter chapterAdapter;
    /**
     * Sent to the tracker with a "Screen-" prefix as the screen view name.
     */
    String screenName = "12th Chapters Section";
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_layout);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Screen-"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        final DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Locked closed so a swipe cannot open the drawer; only the drawer button opens it.
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadAd();

        drawerButton = (ImageView) findViewById(R.id.btn_drawer);
        loadingProgress = (LinearLayout) findViewById(R.id.loadingProgress);
        mainPageLayout = (RelativeLayout) findViewById(R.id.mainpage_layout);
        notesApi = RetrofitClient.getClient(getApplicationContext()).create(ApiService.class);
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);
        classButton = (Button) findViewById(R.id.class_btn);
        subjectButton = (Button) findViewById(R.id.subjct_btn);
        chapterGridView = (GridView) findViewById(R.id.chaptergridview);
        likeImage = (ImageView) findViewById(R.id.like_Image);
        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);
        // Stays hidden until the banner reports a loaded ad, so no empty strip shows.
        adContainer.setVisibility(View.GONE);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView headingText = (TextView)findViewById(R.id.mainheading_text);
        TextView subSelectText = (TextView)findViewById(R.id.subselect_text);
        headingText.setTypeface(font);
        subSelectText.setTypeface(font);

        final AdView adView = new AdView(this);
        bannerAd = new AdBannerLoader( adView, this, this.getResources().getString(R.string.banner_ad_unit_id),AdSize.SMART_BANNER);
        bannerAd.loadAd();

        adView.setAdListener(new AdListener() {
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
                // The view is removed before it is added, so a second onAdLoaded does not add the
                // same AdView again; addView throws when the child already has a parent.
                if(adContainer != null) {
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


        // The stored value must be a string Color.parseColor accepts, such as #RRGGBB, or
        // parseColor throws IllegalArgumentException.
        String color = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey);
        mainTopLayout.setBackgroundColor(Color.parseColor(color));
        loadingProgress.setBackgroundColor(Color.parseColor(color));

        // The launching screen must put a NoteListResponse under the key "bundle"; without any
        // extras, getExtras() returns null here.
        chapterList = (NoteListResponse) getIntent().getExtras().getSerializable("bundle");
        // An empty list shows a toast and asks the screen to close, since there is nothing to tap.
        if(chapterList.getNotes().size() == 0){
            AppUtils.showToast(getApplicationContext(), "No Data in this Section, Try again later");
            this.finish();
        }
        chapterAdapter = new ChapterAdapter(getApplicationContext(), chapterList.getNotes());
        chapterGridView.setAdapter(chapterAdapter);

        drawerButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the navigation drawer
                layout.openDrawer(Gravity.LEFT);
            }
        });

        classButton.setText("Classes");
        classButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes now, and the value 2 is left for the screens beneath to count
                // down in onResume, as this class does.
                AppConstants.screensToClose = 2;
                finish();
            }
        });

        subjectButton.setText("Subjects");
        subjectButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 1, the next screen down lowers the counter to 0 in its own onResume and
                // stays open.
                AppConstants.screensToClose = 1;
                finish();
            }
        });

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download screen behind the interstitial when one is ready. Otherwise
                // it starts loading an ad for next time and opens the screen at once.
                final Intent intent = new Intent(ChaptersActivity.this, DownloadClassActivity.class);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    loadAd();
                    startActivity(intent);
                    overridePendingTransition(R.anim.down_in, R.anim.up_out);
                }
                // Replaces any listener left by fetchNotesAndOpen, so closing the ad now leads to
                // the download screen and not to the notes.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAd();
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

        chapterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped chapter's id, and fetchNotesAndOpen reads it back to build its
                // request. For example, a tap on position 3 stores getNotes().get(3).getId().
                AppUtils.saveInt(getApplicationContext(), AppConstants.defaultString, AppConstants.chapterIdKey,chapterList.getNotes().get(i).getId());
                // When offline, no request is made, and the grid is swapped for the offline panel.
                if(NetworkUtils.isConnected(getApplicationContext())){
                    fetchNotesAndOpen();
                }else {
                    showNoInternet();
                }
            }
        });

    }

    /**
     * Replaces the grid and the loader with the offline panel. Retry only hides the panel and
     * shows the grid again once a connection exists; the user then taps a chapter again to fetch.
     */
    public void showNoInternet(){
        mainPageLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.createNoInternetMessage(getApplicationContext()));
        // Makes any links in the offline message tappable.
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isConnected(getApplicationContext())){
                    noInternetLayout.setVisibility(View.GONE);
                    mainPageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void fetchNotesAndOpen() {
        showLoading();
        int id = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.chapterIdKey);
        // The request carries the username and password strings from resources together with the
        // chapter id read above.
        Request request = new Request(getApplicationContext().getResources().getString(R.string.username),getApplicationContext().getResources().getString(R.string.password),id);
        notesApi.fetchNotes(request).enqueue(new Callback<NoteImageListResponse>() {

            @Override
            public void onResponse(Call<NoteImageListResponse> call, Response<NoteImageListResponse> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, and in that case the
                // grid comes back with nothing opened.
                if(response.body() != null){
                    notesData = response.body();
                    notesIntent = new Intent(ChaptersActivity.this, NotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle", notesData);
                    notesIntent.putExtras(bundle);
                    // When an ad is ready, it is shown and the close listener set below starts
                    // notesIntent. Otherwise the notes open straight away and an ad is loaded for
                    // next time.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        loadAd();
                        startActivity(notesIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else {
                    showMainPage();
                }
            }

            @Override
            public void onFailure(Call<NoteImageListResponse> call, Throwable t) {
                // Network or conversion errors also return to the grid without a message.
                showMainPage();
            }
        });

        // Set right after enqueue, before the callback can run on the main thread, so an ad shown
        // in onResponse already leads to notesIntent when closed. It also overrides a listener
        // left by the download button.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
                startActivity(notesIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }

    /**
     * The loader covers the whole page, so the grid cannot be tapped again while a fetch is
     * running.
     */
    private void showLoading() {
        viewState = 1;
        mainPageLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the loader; the offline panel has already been hidden by showLoading on the fetch
     * path.
     */
    private void showMainPage() {
        viewState = 0;
        loadingProgress.setVisibility(View.GONE);
        mainPageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each call builds a fresh request; isLoaded turns true only once the load completes.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();

        // Starts ClassesActivity with CLEAR_TOP, which removes the activities above an existing
        // instance, and passes an EXIT extra of true.
        if (id == R.id.nav_exit) {
            Intent intent = new Intent(this, ClassesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }

        if (id == R.id.nav_dwnload) {
            Intent intent = new Intent(this, DownloadClassActivity.class);
            startActivity(intent);
        }

        if (id == R.id.nav_share) {
            // The message is the app name followed by a store link built from this package name.
            String shareMsg =getApplicationContext().getResources().getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+getPackageName();
            AppUtils.shareApp(shareMsg, this);
        }
        if (id == R.id.nav_rate) {

            AppUtils.rateApp(this);

        }

        // close the navigation drawer
        layout.closeDrawer(Gravity.START);
        // Returning true marks the tapped item as handled and selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Slide-back animation, the reverse of the one used when opening screens.
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After returning from the notes screen, the loader left by the fetch is replaced by the
        // grid.
        if(viewState == 1) {
            showMainPage();
        }
        // keep closing screens while a return to an earlier one is pending
        AppConstants.screensToClose = AppConstants.screensToClose - 1;
        // The Classes and Subjects buttons raise screensToClose before closing a screen. Each resume
        // here lowers it by one and closes this screen too while it is still above zero. For
        // example, a value of 2 arriving here becomes 1, so this screen closes as well. A value of
        // zero or below, which an ordinary resume leaves, keeps the screen open.
        if(AppConstants.screensToClose > 0){
            finish();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }

    }
}
