package com.evtaria.tribes;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages out as they slide away from the centre.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
