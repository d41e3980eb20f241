/*
 * Hosts the main screen: MainFragment fills the frame first, and the overflow actions put the
 * article library or the user's page over it on the back stack. Two flags decide whether the
 * filter and search items appear; the show and hide methods set them and rebuild the menu, and
 * showFragment hides both when leaving the main pages. An article picked in the library opens
 * DetailActivity. A district or school picked in FilterDialog is broadcast to FilterActivity's
 * filter action.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.fragment.ArticleFragment;
import com.normedex.readingphone_district.fragment.MainFragment;
import com.normedex.readingphone_district.fragment.MyFragment;
import com.normedex.readingphone_district.impl.OnArticleSelectListener;
import com.normedex.readingphone_district.view.FilterDialog;

import java.io.Serializable;

/**
 * 主页: the three pages of MainFragment, the article library and the user's readings.
 */
public class MainActivity extends AppCompatActivity implements OnArticleSelectListener, FilterDialog.SortSelectedListener {
    /**
     * Kept so the menu code can ask which main page is shown, and so Back can re-run its
     * page-selection logic.
     */
    MainFragment mainFragment;
    /**
     * Both start false, so the filter and search items stay hidden until a show method runs.
     */
    boolean filterMenuVisible, searchMenuVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar_root));
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_main_fl, mainFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each supportInvalidateOptionsMenu call made by the show and hide methods,
        // applying the two flags to the inflated items.
        menu.findItem(R.id.action_filter).setVisible(filterMenuVisible);
        menu.findItem(R.id.action_search).setVisible(searchMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    public void hideFilterMenu() {
        filterMenuVisible = false;
        supportInvalidateOptionsMenu();
    }

    public void showFilterMenu() {
        filterMenuVisible = true;
        supportInvalidateOptionsMenu();
    }

    public void hideSearchMenu() {
        searchMenuVisible = false;
        supportInvalidateOptionsMenu();
    }

    public void showSearchMenu() {
        searchMenuVisible = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                Intent intent = new Intent(this, FilterActivity.class);
                // isRank is true only while the Popular page, index 2 in MainPagerAdapter's order,
                // is shown.
                intent.putExtra("isRank", mainFragment.getCurrentPageIndex() == 2);
                startActivity(intent);
                return true;
            case R.id.action_search:
                FilterDialog filterDialog = new FilterDialog(this);
                filterDialog.setSortSelectedListener(this);
                filterDialog.show();
                filterDialog.getAllDist();
                return true;
            case R.id.action_articles:
                ArticleFragment articleFragment = new ArticleFragment();
                articleFragment.setOnArticleSelectListener(this);
                showFragment(articleFragment);
                return true;
            case R.id.action_my:
                showFragment(new MyFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        hideFilterMenu();
        hideSearchMenu();
        // replace puts the new page in MainFragment's place and addToBackStack lets Back pop it,
        // which is why onBackPressed re-applies the menus afterwards.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_fl, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // The super call either pops the back stack or finishes the activity; MainFragment is
        // shown again only in the first case.
        super.onBackPressed();
        // Back on the main pages: the menus follow the page shown.
        if (!isFinishing())
            mainFragment.onPageSelected(mainFragment.getCurrentPageIndex());
    }

    @Override
    public void onArticleSelected(Object sender, Article article) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("article", article);
        startActivity(intent);
    }

    @Override
    public void sortByDist(District district) {
        sendFilter("district", district);
    }

    @Override
    public void sortBySchool(School school) {
        sendFilter("school", school);
    }

    /**
     * The search filters the recommended readings (isRank false) by a district or a school.
     */
    private void sendFilter(String name, Serializable value) {
        // Sent as a broadcast rather than by starting an activity, so only receivers registered
        // for FilterActivity.ACTION_FILTER get it; the value rides under the key "district" or
        // "school".
        Intent intent = new Intent(FilterActivity.ACTION_FILTER);
        intent.putExtra("isRank", false);
        intent.putExtra(name, value);
        sendBroadcast(intent);
    }
}
