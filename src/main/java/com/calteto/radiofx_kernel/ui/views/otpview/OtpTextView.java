/*
 * Builds a row of equal boxes and lays a transparent, cursorless number field over them, so typing
 * goes to the field and the boxes mirror its text. Each text change redraws every box with a gray
 * outline and notifies the listener. When the field holds six digits, the full code is also passed
 * on. showError only changes the outline colour and leaves the text alone.
 */
package com.calteto.radiofx_kernel.ui.views.otpview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes, one digit each, for a code sent by SMS. One invisible edit text over the boxes
 * takes the typing; the boxes show what it holds. showError outlines the boxes in red until the
 * code changes.
 */
public class OtpTextView extends FrameLayout {

    /**
     * Sets the box count, the field's length filter and the completion check at once, so changing
     * it keeps all three in step.
     */
    private static final int LENGTH = 6;

    private final TextView[] boxes = new TextView[LENGTH];
    private final EditText otpEditText;
    private OTPListener otpListener;

    public OtpTextView(Context context) {
        this(context, null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        int margin = dp(4);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.BLACK);
            // Width 0 with weight 1 splits the row equally among the boxes. With 4 dp margins on
            // both sides, neighbouring boxes sit 8 dp apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1);
            params.setMargins(margin, 0, margin, 0);
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added after the row, so in the FrameLayout it lies on top of the boxes and gets the
        // touches and focus.
        otpEditText = new EditText(context);
        otpEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at six characters, so a longer paste is cut to six.
        otpEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        otpEditText.setCursorVisible(false);
        // Transparent text and background hide the field itself, so only the boxes show the
        // digits.
        otpEditText.setTextColor(Color.TRANSPARENT);
        otpEditText.setBackgroundColor(Color.TRANSPARENT);
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redrawing in gray on every change is what clears a red outline left by
                // showError.
                showDigits(s.toString(), Color.GRAY);
                // Without a listener the boxes still update, but no callback runs.
                if (otpListener != null) {
                    otpListener.onInteractionListener();
                    // Fires on every change that leaves six digits. For example, deleting a digit
                    // and typing it again fires a second time.
                    if (s.length() == LENGTH) {
                        otpListener.onOTPComplete(s.toString());
                    }
                }
            }
        });
        addView(otpEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Draws the empty gray frames before anything is typed.
        showDigits("", Color.GRAY);
    }

    public void setOtpListener(OTPListener listener) {
        otpListener = listener;
    }

    public String getOtp() {
        return otpEditText.getText().toString();
    }

    /**
     * Exposes the field itself. A setText on it runs the same watcher, so the boxes and the
     * listener follow.
     */
    public EditText getOtpEditText() {
        return otpEditText;
    }

    public void requestFocusOTP() {
        otpEditText.requestFocus();
    }

    public void showError() {
        showDigits(getOtp(), Color.RED);
    }

    private void showDigits(String otp, int outline) {
        for (int i = 0; i < LENGTH; i++) {
            // Boxes past the text's length are blanked. For example, with "123" the fourth to
            // sixth boxes show nothing.
            boxes[i].setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(dp(4));
            frame.setStroke(dp(1), outline);
            boxes[i].setBackground(frame);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding. At density 2.0, dp(48) gives 96 and dp(1) gives 2.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
