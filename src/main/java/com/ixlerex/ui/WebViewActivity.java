/*
 * Builds a WebView in code as the screen's whole content and enables JavaScript and the up button.
 * It sets a default WebViewClient, so followed links load inside this view instead of opening a
 * browser.
 */
package com.ixlerex.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlerex.RegisActivity;

/**
 * Shows the web page of the "url" extra under the "title" extra.
 */
public class WebViewActivity extends RegisActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
