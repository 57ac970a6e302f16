/*
 * Shows a web page inside the map screen, taking its URL and title from the arguments that
 * newInstance stores. A non-empty title replaces the activity title, and the options menu is
 * emptied while the page is shown.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MapWebViewFragment extends Fragment {

    /**
     * Build instances through this factory: onCreateView reads the values back from the arguments
     * under the same url and title keys.
     */
    public static MapWebViewFragment newInstance(String url, String title) {
        MapWebViewFragment fragment = new MapWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_qa, container, false);

        String title = getArguments().getString("title");
        if (!title.equals("")) {
            getActivity().setTitle(title);
        }

        WebView webView = (WebView) view.findViewById(R.id.web_view_qa);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("url"));

        return view;
    }
}
