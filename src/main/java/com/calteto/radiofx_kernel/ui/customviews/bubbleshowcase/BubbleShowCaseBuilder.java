/*
 * Holds a hint bubble's settings in package-visible fields that BubbleShowCase reads directly.
 * Each setter returns the builder so calls can be chained, and show builds the bubble and displays
 * it. The defaults are a white background, black 14 sp text, the arrow at the bottom (the bubble
 * above the target), no image, no close label and no show-once key.
 */
package com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Collects what a hint bubble shows and where. The close action is a text label: both
 * closeActionImage setters take it.
 */
public class BubbleShowCaseBuilder {

    final Activity activity;
    String description;
    int backgroundColor = Color.WHITE;
    int textColor = Color.BLACK;
    int descriptionTextSize = 14;
    BubbleShowCase.ArrowPosition arrowPosition = BubbleShowCase.ArrowPosition.BOTTOM;
    String showOnceId;
    String closeActionText;
    /**
     * It has no default; placeAt reads the target's location and size, so it has to be set before
     * show.
     */
    View targetView;
    int imageResourceId;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder textColor(int color) {
        textColor = color;
        return this;
    }

    /**
     * In sp.
     */
    public BubbleShowCaseBuilder descriptionTextSize(int size) {
        descriptionTextSize = size;
        return this;
    }

    public BubbleShowCaseBuilder arrowPosition(BubbleShowCase.ArrowPosition position) {
        arrowPosition = position;
        return this;
    }

    /**
     * The bubble is shown once for this key, ever.
     */
    public BubbleShowCaseBuilder showOnce(String id) {
        showOnceId = id;
        return this;
    }

    public BubbleShowCaseBuilder closeActionImageResourceId(String label) {
        closeActionText = label;
        return this;
    }

    public BubbleShowCaseBuilder closeActionImage(String label) {
        closeActionText = label;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View view) {
        targetView = view;
        return this;
    }

    public BubbleShowCaseBuilder imageResourceId(int resId) {
        imageResourceId = resId;
        return this;
    }

    /**
     * Each call builds a new bubble; when the show-once key is already recorded, the returned
     * bubble is never attached.
     */
    public BubbleShowCase show() {
        BubbleShowCase bubble = new BubbleShowCase(this);
        bubble.show();
        return bubble;
    }
}
