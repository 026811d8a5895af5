/*
 * Shows a page inside an in-app WebView with JavaScript on, taking its title and address from the
 * Title and Url intent extras; nothing loads unless both are present. Links to hosts other than
 * the app's own website host leave the WebView for an external viewer. The back key walks the
 * WebView's history before closing the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewActivity.UrlOverrideWebViewClient());

        Intent intent = getIntent();
        if (intent.hasExtra("Title") && intent.hasExtra("Url")) {
            String title = intent.getStringExtra("Title");
            String url = intent.getStringExtra("Url");
            getSupportActionBar().setTitle(title);
            webView.loadUrl(url);
        }
    }

    public final class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The host is compared with the website_url string. A URL with no host, such as a
            // mailto link, never matches and also opens externally.
            if (!getResources().getString(R.string.website_url).equals(Uri.parse(url).getHost())) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(in);
                return true;
            }
            return false;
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

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // The up arrow acts like the system back action by calling onBackPressed before the
        // default handling.
        return super.onSupportNavigateUp();
    }
}
