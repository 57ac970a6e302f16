/*
 * Shows a BlankPage, passed in the intent extra "page", in a WebView. The screen takes the page's
 * title, and its action bar is tinted with the stored app color. Content that starts with "http"
 * is loaded as a URL, and anything else is rendered as inline HTML. The up arrow closes the
 * activity.
 */
package com.norralix.expogrow.BlankPages;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.model.BlankPage;

public class BlankPageEmbedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map_qa);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Requires a BlankPage under the "page" extra, and there is no fallback when it is absent.
        BlankPage page = (BlankPage) getIntent().getSerializableExtra("page");
        setTitle(page.getTitle());

        WebView webView = (WebView) findViewById(R.id.web_view_qa);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The prefix test also accepts "https" URLs.
        if (page.getContent().startsWith("http")) {
            webView.loadUrl(page.getContent());
        } else {
            webView.loadDataWithBaseURL(null, page.getContent(), "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, but the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
