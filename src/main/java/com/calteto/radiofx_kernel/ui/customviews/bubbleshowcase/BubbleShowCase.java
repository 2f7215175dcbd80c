/*
 * Builds a hint bubble from the settings a BubbleShowCaseBuilder holds and places it over the
 * activity. The constructor stacks the body (an optional image, the description and an optional
 * close label) with an arrow row, in an order set by the arrow position. show checks and records
 * the show-once flag in shared preferences, then adds the bubble to the activity's content frame.
 * Once layout has given the bubble a size, placeAt moves it beside the target and points the arrow
 * at the target's centre.
 */
package com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint bubble laid over the screen next to a target view, with an arrow pointing at it: the
 * arrow at the bubble's bottom puts the bubble above the target, at its top below it. The close
 * label or a tap on the bubble removes it. A bubble with a show-once key is never shown again
 * once it has been shown.
 */
@SuppressLint("ViewConstructor")
public class BubbleShowCase extends LinearLayout {

    public enum ArrowPosition {
        TOP, BOTTOM
    }

    private static final String PREFERENCES = "BubbleShowCase";

    private final BubbleShowCaseBuilder builder;
    private final ArrowView arrow;

    /**
     * BubbleShowCaseBuilder.show constructs the bubble and then calls show on it.
     */
    BubbleShowCase(BubbleShowCaseBuilder builder) {
        super(builder.activity);
        this.builder = builder;
        setOrientation(VERTICAL);

        LinearLayout body = new LinearLayout(getContext());
        body.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        body.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(8));
        body.setBackground(background);

        // A zero resource id means no image, so the text starts at the body's left padding.
        if (builder.imageResourceId != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(builder.imageResourceId);
            LayoutParams imageParams = new LayoutParams(dp(32), dp(32));
            imageParams.setMarginEnd(padding);
            body.addView(image, imageParams);
        }
        TextView description = new TextView(getContext());
        description.setText(builder.description);
        description.setTextColor(builder.textColor);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.descriptionTextSize);
        // Zero width with weight 1 gives the description whatever the image and close label leave,
        // so long text wraps instead of pushing the close label out.
        body.addView(description, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (builder.closeActionText != null) {
            TextView close = new TextView(getContext());
            close.setText(builder.closeActionText);
            close.setTextColor(builder.textColor);
            close.setTypeface(Typeface.DEFAULT_BOLD);
            close.setPadding(padding, 0, 0, 0);
            close.setOnClickListener(v -> dismiss());
            body.addView(close);
        }
        body.setOnClickListener(v -> dismiss());

        // The arrow row is 10 dp tall and as wide as the bubble; its tip stays centred until
        // placeAt calls pointAt.
        arrow = new ArrowView(getContext(), builder.backgroundColor, builder.arrowPosition == ArrowPosition.BOTTOM);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(10));
        // The arrow row goes on the side that faces the target: after the body when the bubble
        // sits above the target, before it when it sits below.
        if (builder.arrowPosition == ArrowPosition.BOTTOM) {
            addView(body);
            addView(arrow, arrowParams);
        } else {
            addView(arrow, arrowParams);
            addView(body);
        }
    }

    /**
     * With a show-once key, the flag is written before the bubble is added, so any later call with
     * the same key returns without showing anything.
     */
    void show() {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (builder.showOnceId != null) {
            // Returns before attaching, so the bubble the builder returns has no parent and
            // dismiss does nothing.
            if (preferences.getBoolean(builder.showOnceId, false)) return;
            preferences.edit().putBoolean(builder.showOnceId, true).apply();
        }
        FrameLayout root = builder.activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = dp(16);
        root.addView(this, params);
        // The bubble has no width or height until the frame lays it out, so placement runs in a
        // posted step.
        post(() -> placeAt(root));
    }

    /**
     * A second call, or a call on a bubble that was never attached, finds no parent and does
     * nothing.
     */
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Both locations are in window coordinates, so the root's origin is subtracted to get the
     * target's position inside the root.
     */
    private void placeAt(FrameLayout root) {
        int[] rootOrigin = new int[2];
        int[] target = new int[2];
        root.getLocationInWindow(rootOrigin);
        builder.targetView.getLocationInWindow(target);
        float targetCenterX = target[0] - rootOrigin[0] + builder.targetView.getWidth() / 2f;
        float targetTop = target[1] - rootOrigin[1];
        // Centres the bubble on the target, then keeps it inside the root; e.g. with a root 1000
        // wide and a bubble 400 wide, a target centre of 100 gives -100, raised to 0, and a centre
        // of 950 gives 750, lowered to 600.
        float x = Math.max(0, Math.min(targetCenterX - getWidth() / 2f, root.getWidth() - getWidth()));
        setX(x);
        // Above the target, the bubble's bottom edge, where the arrow tip is, meets the target's
        // top; below it, the bubble's top meets the target's bottom.
        setY(builder.arrowPosition == ArrowPosition.BOTTOM
                ? targetTop - getHeight()
                : targetTop + builder.targetView.getHeight());
        // The tip's x is the target's centre relative to the bubble's left edge; in the first
        // example above, 100 - 0 = 100.
        arrow.pointAt(targetCenterX - x);
    }

    /**
     * Converts dp to pixels; e.g. at density 2.0, dp(12) is 24 pixels.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The bubble's arrow: a triangle pointing down (below the body) or up (above it).
     */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final boolean pointsDown;
        /**
         * A negative value means pointAt has not run yet, and onDraw then puts the tip at the
         * middle.
         */
        private float tipX = -1;

        ArrowView(Context context, int color, boolean pointsDown) {
            super(context);
            this.pointsDown = pointsDown;
            paint.setColor(color);
        }

        void pointAt(float x) {
            tipX = x;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The triangle is as tall as the view and twice as wide at its base; e.g. height 20
            // with the tip at 100 gives a base from 80 to 120.
            float h = getHeight();
            float x = tipX < 0 ? getWidth() / 2f : tipX;
            path.reset();
            path.moveTo(x - h, pointsDown ? 0 : h);
            path.lineTo(x + h, pointsDown ? 0 : h);
            path.lineTo(x, pointsDown ? h : 0);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
