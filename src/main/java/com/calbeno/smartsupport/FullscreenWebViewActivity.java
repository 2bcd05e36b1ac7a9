/*
 * A plain screen that loads one page from its starting intent, with JavaScript on, and keeps any
 * links the user follows inside the same view.
 */
package com.calbeno.smartsupport;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

/*
Shows the page of the "URL" extra in a full-screen web view; with "ShowToolbar" true, a toolbar
with a back arrow sits above it
 */

public class FullscreenWebViewActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        // When the extra is missing or false, the toolbar is hidden.
        if (getIntent().getBooleanExtra("ShowToolbar", false)) {
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow behaves like the system back button and ends this screen.
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
