// Stand-in for Google Analytics' HitBuilders: nothing is sent anywhere; builds a screen-view hit's parameters.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return Collections.singletonMap("&t", "screenview");
        }
    }
}
