/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled. Every link is loaded in the same
 * view, except one whose URL contains the exit address, which closes the activity.
 */
package com.jalrabex.princesscoloring;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the bundled newsletter page; a link to http://exitactivity closes it. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A substring test, so the exit address matches even with more text after it.
                if (url.contains("http://exitactivity")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                // Returning true means the URL was handled here; the page itself is loaded by the
                // else branch.
                return true;
            }
        });
        myWebView.loadUrl("file:///android_asset/newsletter.html");
    }
}
