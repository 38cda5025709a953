// Small replacement for Google Analytics' Tracker, which cannot be had here: it keeps the screen
// name and every hit sent, in memory, with no network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName = null;
    private boolean advertisingIdCollection = false;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setScreenName(String name) {
        screenName = name;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (null != screenName) hit.put("&cd", screenName);
        hits.add(hit);
    }
}
