package com.normevia.twelfthclasseducationalnotes.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Sets up a banner AdView with its unit id and size and requests an ad for it. The screen adds
 * the view to its layout once the ad has loaded.
 */
public class AdBannerLoader {

    private AdView adView;
    private String adUnitId;
    private AdSize adSize;

    public AdBannerLoader(AdView adView, Activity activity, String adUnitId, AdSize adSize) {
        this.adView = adView;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public void loadAd() {
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
