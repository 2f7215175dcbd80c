package com.calteto.radiofx_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * A ring of menu icons. The layout is a square whose side is the smaller of the space it is
 * given; the icons sit evenly on a circle inside it, the first at the top, going clockwise in the
 * order they were given. A tap reports the icon's tag.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void onItemClick(View view, String tag);
    }

    /**
     * An icon's side as a part of the ring's side.
     */
    private static final float ITEM_SIZE = 1 / 5f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius;
    private OnMenuItemClickListener mListener;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(0x66000000);
    }

    /**
     * One icon per entry: the key is the icon's drawable, the value its tag.
     */
    public void setMenuItemsImages(HashMap<Integer, String> items) {
        removeAllViews();
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getKey());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setTag(item.getValue());
            icon.setContentDescription(item.getValue());
            icon.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, (String) v.getTag());
                }
            });
            addView(icon);
        }
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The side of the square the ring fills.
     */
    public int getRadius() {
        return mRadius;
    }

    /**
     * Degrees between two neighbouring icons.
     */
    public float getAngleDelay() {
        return getChildCount() == 0 ? 0 : 360f / getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        mRadius = Math.min(width, height);
        setMeasuredDimension(mRadius, mRadius);
        int itemSpec = MeasureSpec.makeMeasureSpec((int) (mRadius * ITEM_SIZE), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemSize = (int) (mRadius * ITEM_SIZE);
        float center = mRadius / 2f;
        float distance = (mRadius - itemSize) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            double angle = Math.toRadians(-90 + i * getAngleDelay());
            int left = Math.round(center + (float) (distance * Math.cos(angle)) - itemSize / 2f);
            int top = Math.round(center + (float) (distance * Math.sin(angle)) - itemSize / 2f);
            getChildAt(i).layout(left, top, left + itemSize, top + itemSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mRadius / 2f, mRadius / 2f, mRadius / 2f, ringPaint);
    }
}
