// Stand-in for Google Analytics' Tracker: nothing is sent anywhere; each hit's screen name is kept in SENT and printed.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Screen names of every hit sent, oldest first (readable by tests). */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        // The params map is ignored.
        SENT.add(screenName);
        System.out.println("Screen: " + screenName);
    }
}
