package com.jalralor.quanmi.fragment;

import com.jalralor.quanmi.network.Server;

/**
 * Shows the server's map page.
 */
public class MapFragment extends WebViewFragment {

    @Override
    protected String getUrl() {
        return Server.URL_DATA_BASE + "/map";
    }
}
