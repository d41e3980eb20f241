/*
 * Hosts a tabbed pager of main pages and keeps the host activity's filter and search menus in step
 * with the selected tab. The view is built once and reused, the pager adapter gets the activity's
 * fragment manager, and the tab strip is bound to the pager. Other code can read or set the pager
 * position, and both calls work before the view is built.
 */
package com.normedex.readingphone_district.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.normedex.readingphone_district.MainActivity;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.MainPagerAdapter;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {
    View rootView;
    PagerSlidingTabStrip fragment_main_tabs;
    ViewPager fragment_main_pager;
    MainPagerAdapter pagerAdapter;
    MainActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view keeps the pager and its adapter from being rebuilt.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        fragment_main_tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.fragment_main_tabs);
        fragment_main_pager = (ViewPager) rootView.findViewById(R.id.fragment_main_pager);
        pagerAdapter = new MainPagerAdapter(getActivity().getSupportFragmentManager(), getActivity());
        fragment_main_pager.setAdapter(pagerAdapter);
        fragment_main_tabs.setViewPager(fragment_main_pager);
        fragment_main_pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Cast once and cached; the host must be a MainActivity or this throws ClassCastException.
        if (activity == null)
            activity = (MainActivity) getActivity();
        // Tab 0 hides both menus, tab 1 shows both and tab 2 shows only the filter; any other
        // position changes nothing.
        if (position == 0) {
            activity.hideFilterMenu();
            activity.hideSearchMenu();
        }
        if (position == 1) {
            activity.showFilterMenu();
            activity.showSearchMenu();
        }
        if (position == 2) {
            activity.showFilterMenu();
            activity.hideSearchMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getCurrentPageIndex() {
        // Reports 0 before the view exists.
        return fragment_main_pager == null ? 0 : fragment_main_pager.getCurrentItem();
    }

    public void setCurrentPageIndex(int index) {
        if (fragment_main_pager != null)
            fragment_main_pager.setCurrentItem(index);
    }
}
