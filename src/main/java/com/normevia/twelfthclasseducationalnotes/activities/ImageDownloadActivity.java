package com.normevia.twelfthclasseducationalnotes.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.beeducated.pk.twelfthclassnotes.R;

public class ImageDownloadActivity extends AppCompatActivity {
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Read from the "key" extra in onCreate; onBackPressed compares it with "base" and "not".
     */
    String returnTarget;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so any other key value leaves Back doing nothing.
        if (returnTarget.equals("base")) {
            finish();
        } else if (returnTarget.equals("not")) {
            startActivity(new Intent(ImageDownloadActivity.this, ClassesActivity.class));
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);

        webView = (WebView) findViewById(R.id.pic_view);

        webView.getSettings().setBuiltInZoomControls(true);

        // A 1% initial scale with overview mode and a wide viewport starts the page fully zoomed
        // out; the built-in controls let the user zoom in.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        Bundle extras = getIntent().getExtras();
        String imageurl = extras.getString("downloadimage");
        returnTarget = extras.getString("key");
        imageurl = "file://" + imageurl;
        // The page's only content is the image, centred.
        String imagePage = "<html><head></head><body><center><img src=\"" + imageurl + "\"></center></body></html>";
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();


        // Stop local links and redirects from opening in browser instead of WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps any navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, so the dialog is dismissed only while it
                // is showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ImageDownloadActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        // Loads the HTML string itself; the img tag then requests the file URL, and the dialog
        // closes when onPageFinished fires.
        webView.loadDataWithBaseURL("", imagePage, "text/html", "utf-8", "");
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy removes the dialog window while the activity's window
        // still exists.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
