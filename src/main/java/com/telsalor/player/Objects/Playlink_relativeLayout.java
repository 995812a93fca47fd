/*
 * After the normal measure pass, the measured width is treated as a dp value, converted to pixels
 * and capped at 400 dp, while the height is kept. At density 2, a measured width of 300 becomes
 * 600 px, and 500 becomes 1000 px, which exceeds 800 px, so 800 px is used.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class Playlink_relativeLayout extends RelativeLayout {

    public Playlink_relativeLayout(Context context) {
        super(context);
    }

    public Playlink_relativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Playlink_relativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxSize=dpToPx(getMeasuredWidth());

        if(maxSize>dpToPx(400))
        setMeasuredDimension(dpToPx(400), getMeasuredHeight());
        else
            setMeasuredDimension(maxSize, getMeasuredHeight());
    }

    /**
     * Converts dp to pixels with the display density, truncating the fraction.
     */
    public int dpToPx(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
