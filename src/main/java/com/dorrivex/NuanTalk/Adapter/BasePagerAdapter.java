/*
 * Serves a fixed array of fragments to a pager: page n is the nth fragment passed to the
 * constructor, and the page count is the array length.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments, in the order given.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public BasePagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance comes back for a position each time; a position outside the array
        // throws.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
