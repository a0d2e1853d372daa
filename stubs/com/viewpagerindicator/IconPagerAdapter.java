/*
 * Stand-in for the ViewPagerIndicator fork the app was built with (no registry serves it):
 * the adapter side of IconPageIndicator, written from its callers in this project.
 */
package com.viewpagerindicator;

import android.graphics.Bitmap;
import android.view.View;

public interface IconPagerAdapter {
    /** Drawable resource of the icon for the page, 0 for none. */
    int getIconResId(int index);

    /** Bitmap of the icon for the page, null for none. */
    Bitmap getIconBitmap(int index);

    /** Ready-made icon view for the page, null to let the indicator build one. */
    View getView(int index);

    int getCount();
}
