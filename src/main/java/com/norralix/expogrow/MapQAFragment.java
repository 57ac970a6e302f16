/*
 * Loads an embedded Q&A web page by HTTP POST, sending the stored token and current event id.
 * onCreateView configures the WebView, then posts the request half a second later if the fragment
 * is still attached.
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

public class MapQAFragment extends Fragment {


    private WebView webView;
    String qa_url = "https://app-service.example/app/embed/qa/qa.php";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every menu item, so this screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_map_qa, container, false);
        webView = (WebView) view.findViewById(R.id.web_view_qa);
        // Keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delayed callback may run after detaching, when getActivity() is null.
                    if (getActivity()!=null && isAdded()){
                        // Base64.DEFAULT appends a newline, which URLEncoder then escapes.
                        String postId = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"),Base64.DEFAULT);
                        String postData = "t="+ URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8")+
                                "&p="+URLEncoder.encode(postId, "UTF-8");
                        // Sends the body as "t=token&p=id", both values URL-encoded.
                        webView.postUrl(qa_url, postData.getBytes());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);


        return view;
    }
}
