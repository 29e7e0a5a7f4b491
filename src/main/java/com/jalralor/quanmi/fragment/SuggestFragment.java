/*
 * Only getUrl changes, so no key_url argument is needed to open this page.
 */
package com.jalralor.quanmi.fragment;

import com.jalralor.quanmi.network.Server;

/**
 * Shows the server's suggestion page.
 */
public class SuggestFragment extends WebViewFragment {

    @Override
    protected String getUrl() {
        return Server.URL_DATA_BASE + "/suggest";
    }
}
