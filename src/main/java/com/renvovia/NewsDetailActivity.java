package com.renvovia;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.renvovia.alarmkur.R;
import com.google.android.gms.ads.AdView;

import app.core.DialogHelper;
import app.styleables.BaseActivity2;

import o3.f_2;

import dialogs.LoadingDialog;

public class NewsDetailActivity  extends BaseActivity2  {

    LoadingDialog loadingDialog;

    WebView webView;
    AdView adView;
    ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setupToolbar((Toolbar) findViewById(R.id.toolbar),getString(R.string.page_new_details),true,"dark");

        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.adView);
        scrollView = findViewById(R.id.scrollView);
        loadingDialog = new DialogHelper().createLoadingDialog(this);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
               loadingDialog.close();
               scrollView.scrollTo(0,0);
            }
        });

        webView.loadUrl("http://news.example/index/newsdetail/"+Uri.encode(getIntent().getStringExtra("id")));

        f_2 adRequest = new f_2.a_2().c();
        adView.b(adRequest);
    }

}
