/*
 * Shows a bundled privacy-policy HTML page, chosen by the language extra of the starting intent,
 * in a full-screen WebView with JavaScript enabled. Links stay inside the WebView, and a URL
 * containing the exit marker closes the activity.
 */
package com.jalrabex.princesscoloring;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link out of other apps; the exit marker finishes the
                // activity instead of loading a page.
                if (url.contains("http://exitactivity")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        String language=getIntent().getStringExtra("language");

        // For example, language "en" loads privacy_policy_en.html from assets; a missing extra
        // gives privacy_policy_null.html.
        myWebView.loadUrl("file:///android_asset/privacy_policy_" + language + ".html");
    }
}
