/*
 * Shows the page given in the "url" extra inside an embedded WebView. BrowserWebViewClient keeps
 * every followed link in that same view and shows or hides a modal loading dialog as pages start
 * and finish. Back first walks the WebView history and leaves the activity only when none remains;
 * the on-screen back image instead opens ClassesActivity and finishes this screen.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.beeducated.pk.twelfthclassnotes.R;

public class BrowserActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private WebView webView;
    ImageView backButton;


    @Override
    public void onBackPressed() {
        if(webView.canGoBack() == true)
            webView.goBack();
        else
        {
            // A dialog still showing is dismissed before leaving so it does not outlive the
            // window.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                super.onBackPressed();
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        backButton = (ImageView)findViewById(R.id.backimage);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot close it during a load; only onPageFinished hides it.
        progressDialog.setCancelable(false);
        webView = (WebView)findViewById(R.id.browser_webView);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient());

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowserActivity.this, ClassesActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.hide();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog's window is not leaked when the activity is destroyed.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
