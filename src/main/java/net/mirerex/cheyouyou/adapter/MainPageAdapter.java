/*
 * Supplies the three main-screen fragments by pager position and builds a new fragment whenever
 * the pager asks getItem for one.
 */
package net.mirerex.cheyouyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.mirerex.cheyouyou.fragment.HomeFragment;
import net.mirerex.cheyouyou.fragment.SelfCenterFragment;
import net.mirerex.cheyouyou.fragment.ServiceFragment;

/**
 * 主界面三个页面：0 服务，1 首页，2 个人中心
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, and any position past it, falls to the default case, so getCount must stay 3
        // to match this switch.
        switch (position) {
            case 0:
                return new ServiceFragment();
            case 1:
                return new HomeFragment();
            default:
                return new SelfCenterFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
