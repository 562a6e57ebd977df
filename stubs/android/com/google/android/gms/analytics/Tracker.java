// Stand-in for Google Analytics' tracker: each hit sent is written to the log under "Analytics",
// with the screen name set last.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", hit.get("type") + " " + screenName);
    }
}
