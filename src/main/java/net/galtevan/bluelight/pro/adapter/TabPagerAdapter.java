/*
 * Holds fragments and their tab titles in parallel lists for a view pager; position n maps to the
 * n-th fragment and the n-th title.
 */
package net.galtevan.bluelight.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Reports every page as changed so the pager rebuilds them on refresh.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    
    /**
     * Appends to both lists together, which keeps them the same length so that getPageTitle stays
     * in range for every counted page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
