/*
 * Feeds the main ViewPager: the number of pages and their titles come from the main_pages string
 * array, while getItem builds a new fragment for each position.
 */
package com.normedex.readingphone_district.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.fragment.HotFragment;
import com.normedex.readingphone_district.fragment.PopularFragment;
import com.normedex.readingphone_district.fragment.RecommendFragment;

/**
 * The main pages: Hot (0), Recommend (1) and Popular (2).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    String[] titles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.main_pages);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 give Hot and Recommend, and every other position gives Popular, so a
        // main_pages array longer than three entries would show Popular again.
        switch (position) {
            case 0:
                return new HotFragment();
            case 1:
                return new RecommendFragment();
            default:
                return new PopularFragment();
        }
    }

    @Override
    public int getCount() {
        // The count follows the titles array, so there are always as many pages as titles.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
