/*
 * Shows a grid of classes fetched from the API for the course id saved in preferences, and opens
 * the subject list for the class the user taps. A tap saves the class id and name to preferences.
 * openSubjects then reads the id back, requests the subjects and passes the response to
 * SubjectActivity in a bundle. When an interstitial is ready, it is shown first, and the next
 * screen starts from the ad's onAdClosed listener. showLoading, showContent and the two
 * no-internet methods switch which of the loader, grid and retry layouts is visible. loadState
 * lets onResume restore the grid after a subject load. The drawer menu covers exit, downloads,
 * share and rate.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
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

import com.normevia.twelfthclasseducationalnotes.adapters.ClassGridAdapter;
import com.normevia.twelfthclasseducationalnotes.api.ApiService;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.models.ClassListResponse;
import com.normevia.twelfthclasseducationalnotes.models.DataRequest;
import com.normevia.twelfthclasseducationalnotes.models.SubjectListResponse;
import com.normevia.twelfthclasseducationalnotes.models.SubjectRequest;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.normevia.twelfthclasseducationalnotes.utils.NetworkUtils;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ClassesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each menu id is checked by its own if, so exactly one branch runs for a known id and none
     * for an unknown one. The drawer is then closed whatever was picked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        int id = item.getItemId();
        if (id == R.id.nav_exit) {
            // Leaving only happens once the "rating" flag in preferences is true. Until then, exit
            // shows the rate dialog and the activity stays open.
            if (AppUtils.getBoolean(getApplicationContext(), AppConstants.defaultString, "rating") == true) {
                finish();

            } else {

                AppUtils.showRateDialog(this);

            }
        }
        if (id == R.id.nav_dwnload) {

            startActivity(new Intent(this, DownloadClassActivity.class));

        }
        if (id == R.id.nav_share) {

            // The shared text is the app name followed by a store link built from this app's
            // package name.
            AppUtils.shareApp(getApplicationContext().getResources().getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this);

        }
        if (id == R.id.nav_rate) {

            AppUtils.rateApp(this);
        }
        drawer.closeDrawer(Gravity.START);
        // Returning true reports the item as handled, so the menu treats the selection as done.
        return true;
    }

    LinearLayout loadingProgress;
    RelativeLayout mainPageLayout;
    RelativeLayout mainTopLayout;
    private GridView classGridView;
    ClassListResponse classListResponse;
    ClassGridAdapter classAdapter;
    TextView classNameText;
    ImageView likeImage;
    ApiService apiService;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    /**
     * Sent to analytics in onCreate with a "Screen-" prefix.
     */
    String screenName = "12th Chapters Section";
    private InterstitialAd interstitialAd;
    private LinearLayout adContainer;
    private AdBannerLoader bannerAdLoader;
    /**
     * Kept as fields because the interstitial's onAdClosed listener, set apart from the response
     * callback, must start the same intent once the ad closes.
     */
    SubjectListResponse subjectResponse;
    Intent subjectIntent;
    /**
     * Set to 1 by showLoading while the subject request runs, and back to 0 by showContent. onResume
     * uses it to bring the class grid back.
     */
    int loadState = 0;
    ImageView drawerButton;
    private Tracker analyticsTracker;

    /**
     * Switches to the loader, builds a SubjectRequest from the resource username and password plus
     * the class id the grid click saved, and enqueues it. Only a non-null body leads on to
     * SubjectActivity.
     */
    private void openSubjects() {
        showLoading();
        final int classId = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.classIdKey);
        SubjectRequest dataRequest = new SubjectRequest(getApplicationContext().getResources().getString(R.string.username),
                getApplicationContext().getResources().getString(R.string.password), classId);
        Call<SubjectListResponse> requestCalls = apiService.subjects(dataRequest);
        requestCalls.enqueue(new Callback<SubjectListResponse>() {
            @Override
            public void onResponse(Call<SubjectListResponse> call, Response<SubjectListResponse> response) {
                // A null body brings the class grid back, as a failure does.
                if (response.body() != null) {
                    subjectResponse = response.body();
                    subjectIntent=new Intent(ClassesActivity.this, SubjectActivity.class);
                    Bundle b = new Bundle();
                    // The whole response travels as a Serializable extra under the key "bundle".
                    b.putSerializable("bundle", subjectResponse);

                    subjectIntent.putExtras(b);
                    // With a loaded ad, SubjectActivity is not started here. The ad is shown, and
                    // the listener set below starts subjectIntent when it closes.
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();


                    }
                    else
                    {
                        // Asks for a fresh ad before leaving, so one may be ready for the next
                        // tap.
                        loadInterstitialAd();

                        startActivity(subjectIntent);
                        ClassesActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }
                } else {
                    showContent();
                }
            }

            @Override
            public void onFailure(Call<SubjectListResponse> call, Throwable t) {
                showContent();
            }
        });
        // Retrofit delivers callbacks on the main thread after this method returns, so this
        // listener is in place before show() can be reached. It replaces any listener left by the
        // downloads button, so closing the ad now opens subjects.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The shown ad cannot be shown again, so a new one is requested before moving on.
                loadInterstitialAd();

                startActivity(subjectIntent);
                ClassesActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
    }
    /**
     * Loads a default ad request into the shared interstitial. It is called at start-up, and again
     * each time an ad is shown or skipped.
     */
    private void loadInterstitialAd() {
        AdRequest adrequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adrequest);

    }


    /**
     * Reads the course id from preferences. Only a non-null body swaps the loader for the grid. A
     * null body or a failure shows the no-internet layout, whose retry reloads the classes.
     */
    private void loadClasses() {
        // Uses the same preference file (defaultString) as the other AppUtils reads and writes in
        // this class.
        final int courseId = AppUtils.getInt(getApplicationContext(), AppConstants.defaultString, AppConstants.courseIdKey);
        loadingProgress.setVisibility(View.VISIBLE);
        mainPageLayout.setVisibility(View.GONE);
        DataRequest dataRequest = new DataRequest(
                getApplicationContext().getResources().getString(R.string.username),
                getApplicationContext().getResources().getString(R.string.password), courseId);
        Call<ClassListResponse> requestCalls = apiService.classes(dataRequest);
        requestCalls.enqueue(new Callback<ClassListResponse>() {
            @Override
            public void onResponse(Call<ClassListResponse> call, Response<ClassListResponse> response) {
                if (response.body() != null) {
                    classListResponse = response.body();
                    // The adapter and the item click handler both index
                    // classListResponse.getClasses(), so a grid position maps to the same class in
                    // each.
                    classAdapter = new ClassGridAdapter(ClassesActivity.this, classListResponse.getClasses());
                    classGridView.setAdapter(classAdapter);
                    loadingProgress.setVisibility(View.GONE);
                    mainPageLayout.setVisibility(View.VISIBLE);

                } else {
                    showNoInternetForClasses();
                }
            }

            @Override
            public void onFailure(Call<ClassListResponse> call, Throwable t) {
                showNoInternetForClasses();
            }
        });
    }

    /**
     * Hides both the grid and the retry layout, so only the loader is visible while the subject
     * request runs.
     */
    private void showLoading() {
        loadState = 1;

        mainPageLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

    }

    /**
     * Brings the class grid back, after a failed request and on return from onResume. It never
     * shows the no-internet layout.
     */
    private void showContent() {
        loadState = 0;

        loadingProgress.setVisibility(View.GONE);
        mainPageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the retry layout. Its message links are made clickable by LinkMovementMethod. The
     * button's listener is replaced on each call, so retry reruns the subject request rather than
     * the class load. While offline, a tap does nothing.
     */
    public void showNoInternetForSubjects() {
        mainPageLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.createNoInternetMessage(this.getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // The grid shown here is hidden again at once by showLoading inside
                    // openSubjects, which also hides the retry layout.
                    mainPageLayout.setVisibility(View.VISIBLE);
                    openSubjects();
                }
            }
        });
    }

    /**
     * Same layout switch as for subjects, but retry reloads the class list. loadClasses then hides
     * the grid again behind the loader until the reply arrives.
     */
    public void showNoInternetForClasses() {
        mainPageLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.createNoInternetMessage(this.getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.GONE);
                    mainPageLayout.setVisibility(View.VISIBLE);
                    loadClasses();
                }
            }
        });
    }

    /**
     * super is not called, so back does not finish this activity here. It only shows the rate
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AppUtils.showRateDialog(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_layout);

        // The Application object must be an AnalyticsApplication for this cast to work. One
        // screen-view hit is sent for each onCreate.
        analyticsTracker = ((AnalyticsApplication)getApplication()).getTracker();
        analyticsTracker.setScreenName("Screen-"+ screenName);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Other screens restart this activity with FLAG_ACTIVITY_CLEAR_TOP and EXIT set to true to
        // close the app. finish() does not return early, so the setup below still runs before the
        // activity goes away.
        boolean exit = getIntent().getBooleanExtra("EXIT", false);
        if (exit) {

            finish();
        }
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Locked closed: the drawer is opened only from the drawer button
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Created and loaded before any click handler can call isLoaded or show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();

        drawerButton=(ImageView)findViewById(R.id.btn_drawer);

        loadingProgress = (LinearLayout) findViewById(R.id.loadingProgress);
        mainPageLayout = (RelativeLayout) findViewById(R.id.mainpage_layout);
        apiService = RetrofitClient.getClient(getApplicationContext()).create(ApiService.class);
        classGridView = (GridView) findViewById(R.id.classgridview);
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry_button);
        classNameText = (TextView) findViewById(R.id.className);
        likeImage = (ImageView) findViewById(R.id.like_Image);

        mainTopLayout = (RelativeLayout) findViewById(R.id.mainTopLayout);
        adContainer = (LinearLayout) findViewById(R.id.class_root_layout_for_ads);

        // The Lato font from assets is applied to the two heading texts only.
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView headingText = (TextView) findViewById(R.id.mainheading_text);
        TextView subSelectText = (TextView) findViewById(R.id.subSelecthead);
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
                    // addView throws if the view already has a parent. Removing it first lets a
                    // repeated onAdLoaded add it again without failing.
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

        // The theme color string saved in preferences is parsed with Color.parseColor and tints
        // the header and the loader.
        String colorTop = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey);
        mainTopLayout.setBackgroundColor(Color.parseColor(colorTop));
        loadingProgress.setBackgroundColor(Color.parseColor(colorTop));


        String classname = AppUtils.getStringOrSpace(getApplicationContext(), AppConstants.defaultString, AppConstants.classNameKey);
        // For example, a stored name "Pre-Medical" shows as "Pre-Medical Class ".
        classNameText.setText(classname + " Class ");


        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);

            }
        });


        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the downloads screen with the same ad-first pattern as openSubjects, using
                // the down_in and up_out animations.
                final Intent intent=new Intent(ClassesActivity.this, DownloadClassActivity.class);


                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();

                }
                else {
                    loadInterstitialAd();

                    startActivity(intent);
                    ClassesActivity.this.overridePendingTransition(R.anim.down_in, R.anim.up_out);

                }
                // Set on each tap, this replaces the listener left by openSubjects, so closing
                // this ad opens downloads.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        loadInterstitialAd();

                        startActivity(intent);
                        ClassesActivity.this.overridePendingTransition(R.anim.down_in, R.anim.up_out);

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);

                    }
                });
            }
        });

        // The class request is only sent when a connection is reported. Otherwise the retry layout
        // for classes is shown at once.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            loadClasses();
        } else {
            showNoInternetForClasses();
        }

        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id and name are saved before the request. openSubjects reads the id back
                // from preferences, not from this position.
                AppUtils.saveInt(getApplicationContext(), AppConstants.defaultString, AppConstants.classIdKey, classListResponse.getClasses().get(position).getId());
                AppUtils.saveString(getApplicationContext(), AppConstants.defaultString, AppConstants.subClassNameKey, classListResponse.getClasses().get(position).getName());
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    openSubjects();
                } else {
                    showNoInternetForSubjects();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // coming back while the subject list was loading: show the classes again
        if(loadState==1){
            showContent();
        }

    }


}
