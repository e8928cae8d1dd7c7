/*
 * Supplies the four tabs of the resource test screen to a pager. It builds a new fragment for each
 * position and labels each tab from a fixed title array.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The tabs of the resource test screen: local list, common resources, device resources, tests.
 */
public class UpResourcePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"本地", "通用", "设备", "测试"};

    UpResourcePagerAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab reaches the resumed
        // state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new UpResourceListFragment();
            case 1:
                return new UpResourceCommonFragment();
            case 2:
                return new UpResourceDeviceFragment();
            // Any position above 2 falls through to the test tab; getCount limits positions to 0
            // through 3.
            default:
                return new UpResourceTestFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
