// Stand-in for Google Analytics: no analytics service can be reached here; trackers log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker configured by the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
