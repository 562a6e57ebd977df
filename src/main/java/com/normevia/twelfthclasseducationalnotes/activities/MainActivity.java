/*
 * Home screen that fetches the course list with Retrofit and shows it in a list. When a course is
 * tapped, it stores that course's id, name and color in preferences, then fetches its classes and
 * opens ClassesActivity with them. Loading, content and no-internet views are switched by
 * showLoading, showContent and showNoInternet, and loadingState records whether a class fetch left
 * the loading view up so onResume can clear it. One interstitial ad is shared: when loaded it is
 * shown before ClassesActivity or DownloadClassActivity opens, and its listener, replaced on each
 * such action, opens the pending screen when the ad closes and loads the next ad.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.normevia.twelfthclasseducationalnotes.adapters.MainListAdapter;
import com.normevia.twelfthclasseducationalnotes.utils.AdBannerLoader;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.normevia.twelfthclasseducationalnotes.utils.NetworkUtils;
import com.normevia.twelfthclasseducationalnotes.utils.RetrofitClient;
import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.api.ApiService;
import com.normevia.twelfthclasseducationalnotes.models.ClassListResponse;
import com.normevia.twelfthclasseducationalnotes.models.CourseListResponse;
import com.normevia.twelfthclasseducationalnotes.models.DataRequest;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Also serves as the drawer's item listener, handling exit, downloads, share and rate.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {


    private ListView mainPageList;
    /**
     * Last course list received; item clicks index into its courses by list position, which lines
     * up because the adapter is built from this same list.
     */
    CourseListResponse coursesData;
    LinearLayout loadingProgress;
    MainListAdapter adapter;
    ApiService apiService;
    RelativeLayout mainPageLayout;
    ClassListResponse classesData;
    private InterstitialAd interstitialAd;
    ImageView likeImage;
    /**
     * Built in the class response callback and read later by the interstitial close listener, so
     * it must be set before that listener fires.
     */
    Intent classesIntent;
    private LinearLayout adsLayout;
    private AdBannerLoader bannerAdManager;
    ImageView drawerButton;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    RelativeLayout messageLayout;
    TextView retryLink;
    /**
     * 1 while a class fetch holds the loading view up (set by showLoading), 0 after showContent;
     * loadCourses shows progress without changing it.
     */
    int loadingState=0;
    TextView downloadMessage;

    /**
     * Sends the username and password string resources to the home page endpoint; enqueue returns
     * at once and the views change only in the callback.
     */
    private void loadCourses(){
        loadingProgress.setVisibility(View.VISIBLE);
        mainPageLayout.setVisibility(View.GONE);
        DataRequest request = new DataRequest(getApplicationContext()
                .getResources().getString(R.string.username),
                getApplicationContext()
                .getResources().getString(R.string.password));
        Call<CourseListResponse> call=apiService.homePage(request);
        call.enqueue(new Callback<CourseListResponse>() {
            @Override
            public void onResponse(Call<CourseListResponse> call, Response<CourseListResponse> response) {
                // Retrofit gives a null body for non-success HTTP codes, so that case shows the
                // page again without building a new list.
                if (response.body() != null) {
                    coursesData = response.body();
                    adapter=new MainListAdapter(MainActivity.this,coursesData.getCourses());
                    mainPageList.setAdapter(adapter);
                    loadingProgress.setVisibility(View.GONE);
                    mainPageLayout.setVisibility(View.VISIBLE);
                } else {
                    showContent();
                }
            }
            @Override
            public void onFailure(Call<CourseListResponse> call, Throwable t) {
               // Network or conversion errors land here and also restore the page without a new
               // list.
               showContent();
            }
        });

    }


    /**
     * Reads the course id that the list click handler saves, so that handler must store it before
     * calling this; the value under courseIdKey decides which classes are requested.
     */
    private void loadClasses() {
        int courseId=AppUtils.getInt(getApplicationContext(),
                AppConstants.defaultString,
                AppConstants.courseIdKey);
        // Sets loadingState to 1; a successful response leaves this view up while the next screen
        // opens, and onResume clears it on return.
        showLoading();
        DataRequest request = new DataRequest(getApplicationContext()
                .getResources().getString(R.string.username),
                getApplicationContext()
                        .getResources().getString(R.string.password),courseId);
        Call<ClassListResponse> call = apiService.classes(request);
        call.enqueue(new Callback<ClassListResponse>() {
            @Override
            public void onResponse(Call<ClassListResponse> call, Response<ClassListResponse> response) {

                if (response.body() != null) {
                    classesData = response.body();
                    classesIntent=new Intent(MainActivity.this,ClassesActivity.class);
                    Bundle data=new Bundle();
                    // The whole response travels as one Serializable extra under the key "bundle".
                    data.putSerializable("bundle",classesData);
                    classesIntent.putExtras(data);
                    // With an ad ready, opening ClassesActivity waits until the ad closes (see the
                    // listener below); otherwise a new ad load starts and the screen opens at
                    // once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        requestInterstitialAd();
                        startActivity(classesIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else {
                    showContent();
                }
            }
            @Override
            public void onFailure(Call<ClassListResponse> call, Throwable t) {
                showContent();
            }
        });
        // Registered right after enqueue, before any response can arrive, and it replaces the
        // listener the like image click may have set, so closing an ad now opens ClassesActivity
        // with the most recently built classesIntent.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestInterstitialAd();
                startActivity(classesIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * The same InterstitialAd object is reloaded after every show and whenever it was not ready,
     * so each call starts a fresh load.
     */
    private void requestInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showLoading(){
        loadingState=1;
        mainPageLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }
    private void showContent(){
        loadingState=0;
        loadingProgress.setVisibility(View.GONE);
        mainPageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = item.getItemId();
        // Exit finishes directly when the stored "rating" flag is true and otherwise shows the
        // exit dialog; the ifs are separate but item ids differ, so at most one branch runs.
        if (id == R.id.nav_exit) {
            if (AppUtils.getBoolean(getApplicationContext(),
                    AppConstants.defaultString, "rating"))
                finish();
            else {
                AppUtils.showExitDialog(MainActivity.this);
            }
        }
        if (id == R.id.nav_dwnload) {
            Intent intent=new Intent(MainActivity.this,DownloadClassActivity.class);
            startActivity(intent);
        }
        if (id == R.id.nav_share) {
            // The shared text is the app name followed by the store listing URL built from this
            // package name.
            String message = getApplicationContext().getResources()
                    .getString(R.string.app_name) +
                    " https://play.google.com/store/apps/details?id=" + getPackageName();
            AppUtils.shareApp(message, MainActivity.this);
        }
        if (id == R.id.nav_rate) {
            AppUtils.rateApp(MainActivity.this);
        }
        // Every item closes the drawer and reports the selection as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reached when a course is tapped while offline. The retry listener is replaced on each call;
     * a tap does nothing while still offline, and once online it reloads classes for the course id
     * already saved.
     */
    public void showNoInternet() {
        mainPageLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.createNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    // loadClasses calls showLoading right away, which hides this layout and the
                    // no-internet view again.
                    mainPageLayout.setVisibility(View.VISIBLE);
                    loadClasses();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this screen directly; the exit dialog handles it.
        AppUtils.showExitDialog(MainActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An intent carrying EXIT set to true closes the home screen.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        requestInterstitialAd();
        mainPageList = (ListView) findViewById(R.id.mainpage_list);
        loadingProgress=(LinearLayout)findViewById(R.id.loadingProgress);
        mainPageLayout=(RelativeLayout) findViewById(R.id.mainpage_layout);
        apiService=(RetrofitClient.getClient(getApplicationContext())).create(ApiService.class);
        drawerButton=(ImageView)findViewById(R.id.btn_drawer);
        noInternetLayout=(LinearLayout)findViewById(R.id.no_internet_layout);
        noInternetLayout.setVisibility(View.GONE);
        retryText=(TextView)findViewById(R.id.retry_text);
        retryButton=(Button) findViewById(R.id.retry_button);
        likeImage=(ImageView)findViewById(R.id.like_Image);
        adsLayout=(LinearLayout)findViewById(R.id.class_root_layout_for_ads);
        messageLayout=(RelativeLayout)findViewById(R.id.msgLayout);
        retryLink=(TextView)findViewById(R.id.retry_btn);
        downloadMessage=(TextView)findViewById(R.id.dwnloadMessage);
        adsLayout.setVisibility(View.GONE);

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/Lato-Regular.ttf");
        TextView heading=(TextView)findViewById(R.id.mainheading_text);
        TextView subselect=(TextView)findViewById(R.id.subselect_text);
        heading.setTypeface(font);
        subselect.setTypeface(font);

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The banner is attached to adsLayout only once an ad has loaded, so the ads area stays
        // hidden until then.
        final AdView adView=new AdView(this);
        bannerAdManager=new AdBannerLoader(adView,this,getResources().getString(R.string.banner_ad_unit_id),
                AdSize.SMART_BANNER);
        bannerAdManager.loadAd();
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
                    // Removing first keeps a repeated load event from adding a view that already
                    // has a parent, which would throw IllegalStateException.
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

        // Offline at start, the list is hidden and a message with a tappable link is shown;
        // retryLink checks the connection again before loading courses.
        if (NetworkUtils.isConnected(getApplicationContext())){
            loadCourses();
        }
        else {
            downloadMessage.setText(AppUtils.createNoInternetMessage(getApplicationContext()));
            downloadMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mainPageList.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
        }

        retryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    mainPageList.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    loadCourses();
                }
                else {
                    AppUtils.showToast(getApplicationContext(),"No Internet Connection");
                }
            }
        });
        // Same interstitial flow as loadClasses but toward DownloadClassActivity with vertical
        // animations; the listener set here stays until a class fetch replaces it.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent=new Intent(MainActivity.this,DownloadClassActivity.class);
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
        mainPageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All three values are saved before loadClasses because it reads the course id
                // back from preferences; NotesActivity reads the color under colorKey to tint its
                // views.
                AppUtils.saveInt(getApplicationContext(),
                        AppConstants.defaultString,
                        AppConstants.courseIdKey,
                        coursesData.getCourses().get(position).getId());
                AppUtils.saveString(getApplicationContext(),
                        AppConstants.defaultString,
                        AppConstants.classNameKey,
                        coursesData.getCourses().get(position).getName());
                AppUtils.saveString(getApplicationContext(),
                        AppConstants.defaultString,
                        AppConstants.colorKey,
                        coursesData.getCourses().get(position).getColor());
                // Color.parseColor accepts strings such as "#3F51B5" and throws
                // IllegalArgumentException for text it cannot parse, so the course color must have
                // that form.
                loadingProgress.setBackgroundColor(Color.parseColor(coursesData.getCourses().get(position).getColor()));
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    loadClasses();
                }else
                    showNoInternet();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingState==1){
            showContent();
        }
    }
}
