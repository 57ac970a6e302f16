/*
 * Embeds a polls web page in a WebView and hides all options-menu items while the fragment is
 * shown. Half a second after the view is created, it POSTs the stored token and the Base64-encoded
 * event id to the page as form data.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norralix.expogrow.api.PreferencesNorralix;

import java.net.URLEncoder;

public class MapPollsFragment extends Fragment {

    private static String polls_url = "https://events.example/app/embed/polls.php";
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the whole menu also removes items the host activity added, so no actions show
        // with this page.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_polls, container, false);
        webView = (WebView) v.findViewById(R.id.web_view_polls);
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        // The runnable can fire after the fragment is detached, so it checks getActivity() and
        // isAdded() before reading preferences.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && isAdded()) {

                        // The event id is turned into a string and then Base64-encoded. The
                        // DEFAULT flag ends the result with a newline, and the URL encoding below
                        // escapes that newline along with any '+' or '=' characters.
                        String id_polls_encoded = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"), Base64.DEFAULT);
                        String postData = "t=" + URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8") + "&p=" + URLEncoder.encode(id_polls_encoded, "UTF-8");
                        webView.postUrl(polls_url, postData.getBytes());
                    }
                } catch (Exception e) {
                    // On an encoding or preference failure, the stack trace is printed and no page
                    // is loaded.
                    e.printStackTrace();
                }
            }
        }, 500);

        return v;
    }
}
