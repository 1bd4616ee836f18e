/*
 * Opens one web page, with an optional title above it. start puts the title, the address and a
 * hide-title flag in the intent, and onCreate reads them back. initWebView is the WebView setup
 * shared with MultiWebActivity: it turns on JavaScript and keeps link navigation inside the view.
 * The Back key steps back through the view's history first and closes the screen only when no
 * earlier page is left.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;

/**
 * Shows one web document (user agreement, privacy policy, VIP agreement) under its title.
 */
public class WebViewActivity extends FragmentActivity {
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_HIDE_TITLE = "PARAM_HIDE_TITLE";

    private WebView mWebView;

    public static void start(Activity act, String title, String url) {
        // The short form always keeps the title bar visible.
        start(act, title, url, false);
    }

    /**
     * hideTitle true shows the page without the title bar.
     */
    public static void start(Activity act, String title, String url, boolean hideTitle) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_HIDE_TITLE, hideTitle);
        act.startActivity(intent);
    }

    /**
     * Links open inside the view; used by MultiWebActivity too.
     */
    static void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, WebView hands link clicks to an outside browser; a plain client
        // makes them load in this view.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(intent.getStringExtra(PARAM_TITLE));
        // A missing flag reads as false, so the title shows unless start asked for it to be
        // hidden.
        titleTv.setVisibility(intent.getBooleanExtra(PARAM_HIDE_TITLE, false) ? View.GONE : View.VISIBLE);
        mWebView = findViewById(R.id.web_view);
        initWebView(mWebView);
        mWebView.loadUrl(intent.getStringExtra(PARAM_URL));
        // Gives the page key focus as soon as the screen opens.
        mWebView.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the pages opened inside the view before it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before super.onDestroy so its resources are freed with the screen.
        mWebView.destroy();
        super.onDestroy();
    }
}
