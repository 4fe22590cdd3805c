/*
 * Shows the page named by the "url" intent extra in a full-screen WebView with JavaScript on, and
 * reports any page load error as a short toast with the error description.
 */
package com.elbebex.twostore.views.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class TermsActivity extends AppCompatActivity {

    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code and later set as the whole content view, so there is no layout file or
        // toolbar.
        mWebview  = new WebView(this);

        /* Show page load errors as a toast */
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {

                final Activity activity = TermsActivity.this;
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

            }
        });

        mWebview .getSettings().setJavaScriptEnabled(true); // Enabling JavaScript for the WebView
        mWebview.loadUrl(getIntent().getStringExtra("url")); // Loading the adress into the webview

        // Called after loadUrl; the WebView already holds the load request when it becomes the
        // content view.
        this.setContentView(mWebview);
    }
}
