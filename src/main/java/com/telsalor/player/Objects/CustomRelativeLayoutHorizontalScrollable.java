package com.telsalor.player.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayoutHorizontalScrollable extends RelativeLayout {

    public CustomRelativeLayoutHorizontalScrollable(Context context) {
        super(context);
    }

    public CustomRelativeLayoutHorizontalScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayoutHorizontalScrollable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured by the normal pass first. The result is then replaced by a size
        // derived from the width spec's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height taken from the width spec, width set to 56.25% of it
        setMeasuredDimension((int) (MeasureSpec.getSize(widthMeasureSpec)*0.5625), MeasureSpec.getSize(widthMeasureSpec));
    }
}
