package com.rentatec.navigator_select.hmi.settings.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a tabbed screen: page i is a new instance of the fragment class of tabs[i], titled
 * with its string. getFragment gives a page's fragment once the pager has created it, else null.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Pair<String, Class>> tabs;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public TabPagerAdapter(FragmentManager fragmentManager, List<Pair<String, Class>> tabs) {
        super(fragmentManager);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return (Fragment) tabs.get(position).second.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).first;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
