/*
 * Shows a payment page in a WebView with JavaScript enabled, loading the address passed in the
 * "url" extra. Page script can end the screen through an object registered under the name
 * "Interface". Either callback finishes the activity, and errorResponse shows a toast first.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCodes;

import com.fennotro.shreerecharge.R;
import app.core.AppUtils;

public class UpiGatewayOrder extends AppCompatActivity {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_gateway_order);

        // Initialize WebView
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Page script can only reach the "Interface" object when JavaScript is on.
        webSettings.setJavaScriptEnabled(true);  // Enable JavaScript

        // Set WebChromeClient for handling JavaScript alerts, etc.
        webView.setWebChromeClient(new WebChromeClient());

        // Add JavaScript interface
        webView.addJavascriptInterface(new PaymentJsInterface(), "Interface");

        Intent intent = getIntent();
        // Without a "url" extra nothing is loaded, and the WebView stays blank until the user
        // leaves.
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }
    }

    public final class PaymentJsInterface {
        @JavascriptInterface
        public void paymentResponse(String action, String status) {
            finish();
        }

        @JavascriptInterface
        public void errorResponse() {
            Integer error = ResultCodes.ERROR;
            AppUtils.showToast(UpiGatewayOrder.this, "Transaction Error.");
            finish();
        }
    }
}
