/*
 * Displays a remote notes image in a zoomable WebView, with a progress dialog covering the load.
 * The "image" extra is added to AppConstants.imagesBaseUrl to form the page URL. The WebViewClient
 * keeps redirects inside the view, dismisses the dialog when the page finishes and shows load
 * errors as a toast. onDestroy dismisses the dialog before the activity's window goes away.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ImageActivity extends AppCompatActivity {
    WebView webView;
    ProgressDialog progressDialog;
    //Analytics
    private Tracker tracker;
    String screenName="12th Notes View Section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);

        // The cast requires the application object to be an AnalyticsApplication.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("Screen-"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        webView = (WebView) findViewById(R.id.pic_view);

        webView.getSettings().setBuiltInZoomControls(true);

        // A 1% initial scale with overview mode and a wide viewport starts the page fully zoomed
        // out; the built-in controls let the user zoom in.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        Bundle extras = getIntent().getExtras();
        String imageurl = extras.getString("image");
        // The extra is a path appended straight onto the base URL with no separator added, so any
        // slash must come from one of the two parts.
        imageurl = AppConstants.imagesBaseUrl + imageurl;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Stop local links and redirects from opening in browser instead of WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps redirects and links in this
                // WebView instead of handing them to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example after a redirect, so the
                // dialog is dismissed only while it is showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only shows a toast; dismissing the dialog is left to onPageFinished.
                Toast.makeText(ImageActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        // Load the URL

        webView.loadUrl(imageurl);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy removes the dialog window while the activity's window
        // still exists, which avoids a leaked-window error.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
