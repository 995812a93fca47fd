/*
 * Image view that keeps itself square by copying its measured height into its width.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView_landscape extends AppCompatImageView {

    public SquareImageView_landscape(Context context) {
        super(context);
    }

    public SquareImageView_landscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView_landscape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height from super.onMeasure becomes both sides, so a 300px-tall view is laid out 300
        // by 300 even when offered more width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        setMeasuredDimension(height, height);
    }
}
