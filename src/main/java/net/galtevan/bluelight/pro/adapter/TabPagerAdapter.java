package net.galtevan.bluelight.pro.adapter;

import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.t;

import java.util.ArrayList;

/**
 * Holds fragments and titles in two parallel lists; addFragment keeps their indices aligned, so
 * page N shows fragments[N] with titles[N].
 */
public class TabPagerAdapter extends t {
    
    private final ArrayList<k> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(p fm) {
        super(fm);
    }

    // Reports every page as changed so the pager rebuilds them on refresh.
    @Override
    public int a(Object object) {
        return -2;
    }
    
    @Override
    public k a(int position) {
        return fragments.get(position);
    }
    
    /**
     * Pages appear in the order they are added; adding the same fragment twice gives it two
     * positions.
     */
    public void addFragment(k fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }
    
    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

}
