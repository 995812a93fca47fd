/*
 * Hands a ViewPager a fixed list of ready-made views. instantiateItem attaches the view at the
 * position to the container and returns that same view as the page key. isViewFromObject then
 * matches by identity, and destroyItem detaches the view again. The list is kept by reference, so
 * a caller that changes it must call notifyDataSetChanged.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.Vector;

/**
 * Pager whose pages are the given views, in order.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private Vector<View> pages;

    public CustomPagerAdapter(Context context, Vector<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so the pager has to destroy a page before it
        // instantiates that page again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
