/*
 * Displays one news item in a WebView, with a banner ad loaded separately below it. The page URL
 * is the API base from getApiUrl when that is longer than five characters, otherwise a fixed
 * fallback host, followed by "/index/newsdetail/" and the URI-encoded "id" extra. A loading dialog
 * opens at start and is dismissed when the page finishes.
 */
package com.renvovia;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.renvovia.alarmkur.R;
import com.google.android.gms.ads.AdView;

import app.core.DialogHelper;

import com.google.android.gms.ads.AdRequest;

import dialogs.LoadingDialog;

public class NewsDetailActivity  extends BaseActivity  {

    /**
     * This class declares its own loadingDialog, which hides the inherited field of the same name.
     */
    LoadingDialog loadingDialog;

    WebView webView;
    AdView adView;
    ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setupToolbar(findViewById(R.id.toolbar),getString(R.string.page_new_details),true,"dark");

        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.adView);
        scrollView = findViewById(R.id.scrollView);
        loadingDialog = new DialogHelper().createLoadingDialog(this);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
               // Once the page has loaded, the outer ScrollView is reset to the top, so the
               // article opens at its start rather than at any earlier scroll position.
               loadingDialog.dismiss();
               scrollView.scrollTo(0,0);
            }
        });

        // A base of at most five characters, such as an empty string, selects the fallback host.
        // Uri.encode escapes characters like "/" or spaces in the id so that it stays one path
        // segment.
        webView.loadUrl((getApiUrl().length() > 5 ? getApiUrl() : "https://news.example") + "/index/newsdetail/"+Uri.encode(getIntent().getStringExtra("id")));

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad request is built with default settings and loads independently of the WebView
        // page.
        adView.loadAd(adRequest);
    }

}
