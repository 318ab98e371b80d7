/*
 * Shows the privacy policy page in a WebView with a spinner that is visible while a page is
 * loading.
 */
package com.sms.tarot.card.read;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class PrivacyPolicyActivity extends BaseAdActivity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView web=findViewById(R.id.webView);
        progressBar=findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
        progressBar.setVisibility(View.VISIBLE);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);

        // The client keeps the spinner in step with loading: each followed link shows it again,
        // and the end of every page load hides it.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading is finished, hide the progress bar
                progressBar.setVisibility(View.GONE);
            }

            // Returning true tells the WebView the app handled the link itself; loading it here
            // keeps navigation inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        }
        );
        web.loadUrl("https://www.appmaker.example/extras/privacy-policy.html");
    }
}
