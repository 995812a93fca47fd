/*
 * A RelativeLayout whose final width is derived from its own measured height, e.g. a 1600 px
 * height gives a 900 px width.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original specs; only this view's own size is replaced
        // afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set width of widget to 56.25% (9:16) of its height
        int height = getMeasuredHeight();
        setMeasuredDimension((int) (height *0.5625), height);
    }
}
