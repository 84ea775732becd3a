package com.fensavo.TravelSanFranciscoAppFree;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one page of the guide from assets/, named by the "url" extra, at the "anchor" extra if
 * given; "findOnPage" opens the find bar. Its menu adds the page shown to the favorites.
 */
public class TravelApp extends Activity {

    static final String ASSET_URL = "file:///android_asset/";

    WebView webView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        webView = new WebView(this);
        // Without this client, WebView would hand link clicks to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links inside a page open here, not in a browser
                view.loadUrl(url);
                // True tells the WebView the load is already handled, so it does not load the URL
                // again.
                return true;
            }
        });
        setContentView(webView);

        // A missing url extra gives ASSET_URL + "null".
        String url = ASSET_URL + getIntent().getStringExtra("url");
        String anchor = getIntent().getStringExtra("anchor");
        webView.loadUrl(anchor == null ? url : url + "#" + anchor);
        if (getIntent().getBooleanExtra("findOnPage", false)) {
            // Opens the find bar with no preset text and shows the keyboard.
            webView.showFindDialog(null, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Add to favorites");
        // True makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the page shown, as its asset name without any anchor
        String page = webView.getUrl().substring(ASSET_URL.length()).split("#")[0];
        ((myApplication) getApplication()).addFavorite(page);
        return true;
    }
}
