/*
 * Shows a help page in a WebView, taking its title and URL from intent extras, with JavaScript and
 * built-in zoom turned on. WVCManual loads each link the user follows in this same view, and sets
 * a wide viewport once each page finishes.
 */
package com.pelmenex.hr_maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActMoreInfo extends Activity {
    WebView m_wv;
    String m_strUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("title");
        setTitle(strTitle);

        m_wv = findViewById(R.id.web);
        m_wv.setWebViewClient(new WVCManual());
        WebSettings ws = m_wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);

        m_strUrl = intent.getStringExtra("url");
        m_wv.loadUrl(m_strUrl);
    }

    class WVCManual extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebView makes the page. And we can load URLs of another page here.
            view.loadUrl(url);
            // Returning true tells the WebView the URL has been handled, because it was just
            // loaded here.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            m_wv.getSettings().setUseWideViewPort(true);
        }
    }
}
