/*
 * Supplies a fixed list of fragments to a ViewPager, one page per list entry in list order.
 * getItem and getCount read the same list, so page indexes run from 0 to the list size minus one.
 * getPageTitle returns null for every page, so this adapter gives no page a title.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
    private Context context;
    /**
     * Held by reference; changing its contents changes what getItem and getCount return.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentPagerAdapterImpl(FragmentManager fm, Context context2, List<Fragment> fragments2, List<String> titles2) {
        super(fm);
        this.context = context2;
        this.fragments = fragments2;
        this.titles = titles2;
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.fragments.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
