/*
 * Application subclass that loads secondary dex files at startup and keeps the process-wide
 * analytics instance, from which getTracker lazily builds one shared tracker.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.beeducated.pk.twelfthclassnotes.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public AnalyticsApplication() {
        super();
    }

    /**
     * Builds the tracker from R.xml.tracker on first call; synchronized so concurrent callers
     * share one. Needs onCreate to have set analytics.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.tracker);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here, before onCreate, so classes in secondary dex files can load once app code
        // runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }
}
