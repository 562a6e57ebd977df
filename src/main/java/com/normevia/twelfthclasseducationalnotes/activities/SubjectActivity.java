/*
 * Shows a grid of subjects handed over by the previous screen and, on a tap, loads that subject's
 * chapters before opening ChaptersActivity. A tap saves the subject's name and id to preferences.
 * If the device is online, fetchChapters then reads the stored course, class and subject ids and
 * sends them to the API through Retrofit. While the request runs, the loading panel is shown and
 * state is 1; onResume uses that flag to bring the content back. When an interstitial ad is ready
 * it is shown first, and navigation waits until it closes. The shared counter
 * AppConstants.screensToClose lets a chain of screens finish one after another as each resumes.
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
import com.normevia.twelfthclasseducationalnotes.adapters.ProvinceGridAdapter;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.normevia.twelfthclasseducationalnotes.utils.NetworkUtils;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;
import com.normevia.twelfthclasseducationalnotes.api.ApiService;
import com.normevia.twelfthclasseducationalnotes.models.DataRequest;
import com.normevia.twelfthclasseducationalnotes.models.NoteListResponse;
import com.normevia.twelfthclasseducationalnotes.models.SubjectListResponse;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SubjectActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    ApiService apiService;
    LinearLayout loadingLayout;
    RelativeLayout mainPageLayout;
    GridView subjectGrid;
    SubjectListResponse subjectGroup;
    ProvinceGridAdapter subjectAdapter;
    RelativeLayout mainTopLayout;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    NoteListResponse chaptersResponse;
    Button classButton;
    ImageView likeImage;
    /**
     * 1 while the loading panel is showing, 0 when the content is showing; set only by showLoading
     * and showContent.
     */
    int state = 0;
    Intent chaptersIntent;
    ImageView drawerButton;
    private LinearLayout adContainer;
    private InterstitialAd interstitialAd;
    private AdBannerLoader bannerAd;
    private Tracker tracker;
    /**
     * Sent to the analytics tracker with a "Screen-" prefix in onCreate.
     */
    String screenName = "12th Subject Section";

    //Called up to FetchChapters for next screen after user selects a subject
    private void fetchChapters() {
        // Hides both the content and the no-internet panels until the request finishes.
        showLoading();

        int classId = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.classIdKey);
        int courseId = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.courseIdKey);
        // subjectIdKey was written by the grid click just before this call. courseIdKey holds 4
        // unless something changed it after SplashActivity stored it.
        int subjectId = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.subjectIdKey);

        // Credentials come from string resources; together with the three ids they form the
        // request body.
        DataRequest dRequest = new DataRequest(getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), courseId, classId, subjectId);

        final Call<NoteListResponse> call = apiService.getChapters(dRequest);
        // enqueue runs the call asynchronously. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so they cannot run before this method returns.
        call.enqueue(new Callback<NoteListResponse>() {
                   @Override
                   public void onResponse(Call<NoteListResponse> call, Response<NoteListResponse> response) {
                    // A null body shows the content again, as a failure does.
                    if (response.body() != null) {
                        chaptersResponse = response.body();
                        chaptersIntent = new Intent(SubjectActivity.this, ChaptersActivity.class);
                        Bundle b = new Bundle();
                        // Uses the key "bundle", the same key this screen reads its own subject
                        // list from, so the next screen follows the same convention.
                        b.putSerializable("bundle", chaptersResponse);
                        chaptersIntent.putExtras(b);

                        // If an interstitial is ready, navigation is left to the onAdClosed
                        // listener set below. Otherwise a new ad load starts and the chapters
                        // screen opens at once.
                        if(interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        else
                        {
                            loadInterstitialAd();
                            startActivity(chaptersIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }

                    } else {
                        // A response with no body, such as an HTTP error, returns to the grid
                        // without any message.
                        showContent();
                    }
                   }

                   @Override
                   public void onFailure(Call<NoteListResponse> call, Throwable t) {
                    // Network or parsing failures are handled the same silent way as an empty
                    // body.
                    showContent();
                   }
               }
        );

        // Replaces any previous listener on each fetch. Because the response callback cannot run
        // before this method returns, the listener is in place before show() is called. On close
        // it preloads the next ad and opens the chaptersIntent built by the latest response.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                         @Override
                                         public void onAdClosed() {
                                             super.onAdClosed();
                                             loadInterstitialAd();
                                             startActivity(chaptersIntent);
                                             overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                         }

                                         @Override
                                         public void onAdFailedToLoad(int i) {
                                             super.onAdFailedToLoad(i);
                                         }
                                     }
        );

    }
    private void loadInterstitialAd() {
        // Builds a fresh request each time; it is called after every show or direct navigation so
        // that the next ad has time to load.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showLoading() {
        // Marks the screen as loading so that returning here through onResume restores the grid.
        state = 1;
        mainPageLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        // Does not touch the no-internet panel; showLoading already hid it before any request.
        state = 0;
        loadingLayout.setVisibility(View.GONE);
        mainPageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Closed at the end for every item, including ids none of the branches match.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_exit) {
            Intent i = new Intent(SubjectActivity.this, ClassesActivity.class);
            // CLEAR_TOP brings an existing ClassesActivity forward and removes the activities
            // above it. The EXIT extra set to true is passed along for that screen to read.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EXIT", true);
            startActivity(i);
        }

        if (id == R.id.nav_dwnload) {
            Intent i = new Intent(SubjectActivity.this, DownloadClassActivity.class);
            startActivity(i);
        }

        if (id == R.id.nav_share) {
            // The share text is the app name followed by a store link built from this package
            // name.
            AppUtils.shareApp(getApplicationContext().getResources().getString(R.string.app_name) +
                    " https://play.google.com/store/apps/details?id=" + getPackageName(),this);

        }

        if (id == R.id.nav_rate) {
            AppUtils.rateApp(SubjectActivity.this);
        }

        drawer.closeDrawer(Gravity.START);
        return true;


    }

    public void showNoInternet() {
        mainPageLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        // The message comes from AppUtils; LinkMovementMethod makes any links in it clickable.
        retryText.setText(AppUtils.createNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When still offline, a tap does nothing and the panel stays.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    mainPageLayout.setVisibility(View.VISIBLE);
                    // The content is made visible, but fetchChapters calls showLoading right away,
                    // so the loading panel replaces it.
                    fetchChapters();
                }
            }
        });
    }

    //Called when back button is pressed
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the override adds the reverse slide
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_layout);

        //Set title for analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Screen-"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Set the drawer layout
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A locked-closed drawer cannot be opened by a swipe, but openDrawer from drawerButton
        // still opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        //Set Interstial Ad
        interstitialAd = new InterstitialAd(SubjectActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Starts loading the first interstitial early, so it may be ready by the first subject
        // tap.
        loadInterstitialAd();

        //Set drawer button
        drawerButton = (ImageView) findViewById(R.id.btn_drawer);

        //Set loading animation Layout
        loadingLayout = (LinearLayout) findViewById(R.id.loadingProgress);

        //Set the content layout
        mainPageLayout = (RelativeLayout) findViewById(R.id.mainpage_layout);

        //Set the retrofit client
        apiService = RetrofitClient.getClient(getApplicationContext()).create(ApiService.class);

        //set the no internet layout
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        // The no-internet panel starts hidden and appears only from showNoInternet.
        noInternetLayout.setVisibility(View.GONE);

        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);

        //set the content items
        subjectGrid = (GridView) findViewById(R.id.subjectgridview);
        classButton = (Button) findViewById(R.id.class_btn);
        likeImage = (ImageView) findViewById(R.id.like_Image);

        // set the top layout
        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);

        // set the ads banner layout
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);

        //Set fonts of the content
        Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView mainHeading = (TextView) findViewById(R.id.mainheading_text);
        TextView subMainHeading = (TextView) findViewById(R.id.subselect_text);

        // set fonts for the mainHeading Layout
        mainHeading.setTypeface(myTypeface);
        subMainHeading.setTypeface(myTypeface);

        //Load Ads

        adContainer.setVisibility(View.GONE);

        // The banner view stays out of the layout and the container stays hidden until an ad has
        // loaded.
        final AdView adView = new AdView(this);
        bannerAd = new AdBannerLoader(adView, this, getResources().getString(R.string.banner_ad_unit_id), AdSize.SMART_BANNER);
        bannerAd.loadAd();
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
                if (adContainer != null) {
                    // Removing the view before adding it again avoids the exception addView throws
                    // when a child already has a parent, which matters when a later ad loads into
                    // the same view.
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

        //Set background layout color
        String colorHex = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey);
        // Color.parseColor throws on a string it cannot parse, so the stored value must be a valid
        // colour such as "#125ecf" from SplashActivity.
        mainTopLayout.setBackgroundColor(Color.parseColor(colorHex));
        loadingLayout.setBackgroundColor(Color.parseColor(colorHex));

        //Get the subjects passed from the previous screen
        subjectGroup = (SubjectListResponse) getIntent().getExtras().getSerializable("bundle");

        // finish() only schedules the close, so the rest of onCreate still runs with the empty
        // list.
        if (subjectGroup.getSubjects().size()==0)
        {
            AppUtils.showToast(getApplicationContext(),"No Data in this Section, Try again later");
            finish();
        }

        //Assign values to grid items
        subjectAdapter = new ProvinceGridAdapter(this, subjectGroup.getSubjects());
        // The grid positions match the indexes of subjectGroup.getSubjects(), which the item click
        // relies on.
        subjectGrid.setAdapter(subjectAdapter);


        //All the onClick Functions!!!
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open drawer
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The like image opens DownloadClassActivity with the same show-ad-then-navigate
                // pattern as the chapter fetch, using vertical animations.
                final Intent i = new Intent(SubjectActivity.this, DownloadClassActivity.class);

                loadInterstitialAd();
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    loadInterstitialAd();
                    startActivity(i);
                    overridePendingTransition(R.anim.down_in, R.anim.up_out);
                }
                // The listener is set on every tap, replacing the one from fetchChapters, so
                // closing the ad opens the download screen instead.
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                                 @Override
                                                 public void onAdClosed() {
                                                     super.onAdClosed();
                                                     loadInterstitialAd();
                                                     startActivity(i);
                                                     overridePendingTransition(R.anim.down_in, R.anim.up_out);
                                                 }

                                                 @Override
                                                 public void onAdFailedToLoad(int i) {
                                                     super.onAdFailedToLoad(i);
                                                 }
                                             }
                );
            }
        });

        //Class button click action
        classButton.setText("Classes");
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the shared counter before finishing. A screen resumed next that decrements
                // and checks it as onResume does here drops it to 0 and stays open.
                AppConstants.screensToClose = 1;
                finish();
            }
        });


        //Get the chapters for selected subject
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the subject name and id before the network check, so the id is stored even
                // when offline; the retry button then fetches with it.
                AppUtils.saveString(getApplicationContext(),AppConstants.defaultString,AppConstants.subjectNameKey,subjectGroup.getSubjects().get(position).getName());
                AppUtils.saveInt(getApplicationContext(),AppConstants.defaultString,AppConstants.subjectIdKey,subjectGroup.getSubjects().get(position).getId());
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    fetchChapters();
                } else {
                    showNoInternet();
                }
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the chapters screen or an ad leaves the loading panel up, so the grid is
        // restored here.
        if (state == 1) {
            showContent();
        }


        // The decrement also runs on the first resume after onCreate. Example: a later screen sets
        // the counter to 2 and finishes; here it drops to 1 and this screen finishes too; the next
        // screen down drops it to 0 and stays open.
        AppConstants.screensToClose--;
        if (AppConstants.screensToClose>0)
        {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
