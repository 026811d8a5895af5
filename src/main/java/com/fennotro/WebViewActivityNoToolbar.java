/*
 * Opens the page from the Url extra in a WebView without a toolbar, keeping the view hidden while
 * each page loads. After a page finishes, injected JavaScript strips page elements, and only then
 * is the view shown. Back key presses walk the WebView history first.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_no_toolbar);

        // Find Component By Id
        webView = findViewById(R.id.webview);

        webView.setVisibility(View.GONE); // Hide Web Page Until Page is Loaded
        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                // The script removes the first header element and the third div in the document;
                // the view is made visible right after the script is queued.
                webView.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];head.parentNode.removeChild(head);var first_div = document.getElementsByTagName('div')[2];first_div.parentNode.removeChild(first_div);})()");
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hiding on each new page start keeps the unstripped page out of sight again
                // during navigation within the WebView.
                webView.setVisibility(View.GONE);
            }

        });

        Intent intent = getIntent();
        if (intent.hasExtra("Url")) {
            String url = intent.getStringExtra("Url");
            webView.loadUrl(url);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
