/*
 * Loads URLs, reloads, and exposes the view the activity embeds.
 */
package com.prilelor.plugin.web.impl;

import android.view.View;

public interface IWebView {
    void requestUrl(String url);

    void againLoad();

    View getWebView();
}
