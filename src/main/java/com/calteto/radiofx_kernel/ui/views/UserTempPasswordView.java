/*
 * Phone sign-in screen: code sent, then go home with the number.
 */
package com.calteto.radiofx_kernel.ui.views;

public interface UserTempPasswordView extends BaseView {

    void sendToHomeScreen(String number);

    void onNewCodeSent();
}
