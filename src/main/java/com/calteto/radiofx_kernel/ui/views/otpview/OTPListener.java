package com.calteto.radiofx_kernel.ui.views.otpview;

public interface OTPListener {

    /**
     * The code changed.
     */
    void onInteractionListener();

    /**
     * Every box is filled.
     */
    void onOTPComplete(String otp);
}
