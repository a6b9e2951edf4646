package com.prilelor.plugin.web;

/**
 * The views of the activity that holds the game's web view.
 */
public interface IWebViewCallback {
    void changeProgress(int progress);

    void showLoading();

    void hideLoading();

    void hideBackground();

    /** After logout the web view shows about:blank; this brings the game page back. */
    void logoutloading();

    /**
     * Shows the error view; the retry button hides it again and calls againLoad.
     */
    void showError();
}
