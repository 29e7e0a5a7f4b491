package com.jalralor.quanmi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.EFragment;

/**
 * Shows a web page with JavaScript on; links open in the same view. The page is the "key_url"
 * argument unless a subclass gives its own through getUrl. The view is made here, not by generated
 * code, so plain subclasses made with new work too.
 */
@EFragment
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }

    protected String getUrl() {
        return getArguments().getString("key_url");
    }
}
