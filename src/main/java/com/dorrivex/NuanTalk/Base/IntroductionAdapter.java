/*
 * Gives a pager three introduction pages, each inflated from its layout when the pager asks for it
 * and removed when the pager drops it. The page view itself is the key object, which is why
 * isViewFromObject compares by identity.
 */
package com.dorrivex.NuanTalk.Base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivex.NuanTalk.R;

/**
 * The introduction pages shown on the first start, one layout each.
 */
public class IntroductionAdapter extends PagerAdapter {

    private static final int[] PAGES = {R.layout.view_introduction_1, R.layout.view_introduction_2,
            R.layout.view_introduction_3};

    private final Context context;

    public IntroductionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the layout params come from container, then added by
        // hand; the page is rebuilt each time it is instantiated.
        View page = LayoutInflater.from(context).inflate(PAGES[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
