/*
 * Lets the main screen react once a logout has succeeded.
 */
package com.calteto.radiofx_kernel.ui.views;

public interface MainActivityView extends BaseView {

    void handleSuccessfulLogout();
}
