/*
 * Shows one web article in a WebView, with a back button in the toolbar. onCreate chooses between
 * two article URLs depending on whether a system property is set. loadWebView then configures the
 * WebView and loads the chosen URL.
 */
package com.tw.ixnovia.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tw.ixnovia.R;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        // The toolbar's left button closes the page directly rather than stepping back through the
        // WebView history.
        View titleBar = findViewById(R.id.web_toolbar);
        titleBar.findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity.this.finish();
                    }
                });
        webView = findViewById(R.id.webView);
        // An empty or missing property selects the first article; any non-empty value selects the
        // second.
        String version = SystemProperties.get("ro.com.google.gmsversion", "");
        if (TextUtils.isEmpty(version)) {
            url = "https://api.dvr-content.example/travel/api/article/get?articleId=86";
        } else {
            url = "https://api.dvr-content.example/travel/api/article/get?articleId=87";
        }
        loadWebView(url);
    }

    private void loadWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置页面自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Caching is off, so every load, including followed links, is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //使本地webView（控件）支持网页链接跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        //加载url
        webView.loadUrl(url);
    }
}
