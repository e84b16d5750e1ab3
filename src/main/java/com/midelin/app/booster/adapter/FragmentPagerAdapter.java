package com.midelin.app.booster.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the tabbed app lists, with the tab titles given alongside. The screens build a new
 * adapter with new fragments on every reload; a state adapter removes the old pages when the
 * pager drops it, so the new lists show (the androidx FragmentPagerAdapter would re-attach the
 * old fragments it finds by tag).
 */
public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList;
    private final List<String> titleList;

    public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * TabLayout.setupWithViewPager reads the tab labels from here.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
