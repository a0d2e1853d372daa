/*
 * Stand-in for the ViewPagerIndicator fork the app was built with (no registry serves it):
 * a row of one icon per page of a ViewPager; the current page's icon is selected, and a tap
 * on an icon does what the icon's own click listener says.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mIconsLayout;
    private ViewPager mViewPager;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mIconsLayout = new LinearLayout(context);
        addView(mIconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager != view) {
            mViewPager = view;
            view.setOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View icon = adapter.getView(i);
            if (icon == null) {
                ImageView image = new ImageView(getContext());
                if (adapter.getIconBitmap(i) != null) {
                    image.setImageBitmap(adapter.getIconBitmap(i));
                } else {
                    image.setImageResource(adapter.getIconResId(i));
                }
                icon = image;
            }
            mIconsLayout.addView(icon);
        }
        setCurrentItem(mViewPager.getCurrentItem());
    }

    /**
     * In this stub, this only marks the matching icon as selected. The ViewPagerIndicator
     * library's IconPageIndicator also moves the ViewPager to that page, scrolls the row to the
     * icon, and throws IllegalStateException when no ViewPager is bound.
     */
    public void setCurrentItem(int item) {
        for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
            mIconsLayout.getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
