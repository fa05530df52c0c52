package com.cyvetro.rev.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink to 70% and fade to half opacity as they move one page away from centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Example: at position 0.2 on a 600px-wide page, scale is 0.8 and the horizontal
            // margin is 600*0.2/6 = 20px.
            float vertMargin = pageHeight * (1 - scaleFactor) / 6;
            float horzMargin = pageWidth * (1 - scaleFactor) / 6;
            if (position < 0) {
                // Each side page is shifted back toward centre, so its shrunken edge stays near
                // the current page.
                view.setTranslationX(horzMargin - vertMargin / 6);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 6);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            // Scale stops at MIN_SCALE once the position is 0.3 or more away from centre.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
