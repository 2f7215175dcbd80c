/*
 * Callbacks for a sign-in screen: Facebook login result, going home, loader.
 */
package com.calteto.radiofx_kernel.ui.views;

public interface AuthView extends BaseView {

    void onFacebookLoginSuccessful();

    void onFacebookLoginFailed();

    void sendToHomeScreen();

    void showLoader();

    void hideLoader();
}
