/*
 * Shows one link in a web view built in code, with JavaScript and DOM storage turned on.
 * newInstance puts the URL in the fragment's arguments, and it loads as soon as the view is
 * created. A plain WebViewClient keeps every followed link inside this web view instead of passing
 * it to a browser.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;

/**
 * A web page shown in place: the link and every page reached from it load in this web view.
 */
public class LinkFragment extends Fragment {
    private static final String ARG_LINK = "com.calteto.radiofx_kernel.ARG_LINK";

    public LinkFragment() {
    }

    public static LinkFragment newInstance(String link) {
        LinkFragment fragment = new LinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.setId(R.id.link_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Each new view loads the link from the start, so pages visited in an earlier view are not
        // kept.
        webView.loadUrl(requireArguments().getString(ARG_LINK));
        return webView;
    }
}
