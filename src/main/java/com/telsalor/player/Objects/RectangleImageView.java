/*
 * Gives an image view a 5:3 shape, capped at 400 dp wide: it keeps the measured width up to that
 * cap and sets the height to three fifths of it.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class RectangleImageView extends AppCompatImageView {
    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: at densityDpi 320 (factor 2), a measured 1000 px is 500 dp, over the cap, so width
     * becomes 800 px and height 480 px.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if(convertPixelsToDp(width)>400)
            width=(int)convertDpToPixel(400);
        setMeasuredDimension(width, width * 3 / 5);
    }



    private float convertDpToPixel(float dp){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel; dividing by densityDpi/160 turns pixels into dp for the 400 dp
     * check.
     */
    private float convertPixelsToDp(float px){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
