/*
 * Drives the three pages of the main screen against the seeded server: hot articles with banners
 * and grade tabs, recommended readings, and praise rankings. Each test signs in, then calls page
 * to build MainActivity, switch the MainFragment pager and wait for the wanted fragment. After
 * that the test checks paging, filters and the intent a clicked row starts. Filters arrive as
 * FilterActivity.ACTION_FILTER broadcasts, and each one makes the page reload from its first page.
 * Because loading is asynchronous, every step waits on the page's own isLoading, hasMore and list
 * fields.
 */
package com.normedex.readingphone_district.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.normedex.readingphone_district.AppTestSupport;
import com.normedex.readingphone_district.DetailActivity;
import com.normedex.readingphone_district.FilterActivity;
import com.normedex.readingphone_district.MainActivity;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.ReadingActivity;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.entity.Result;
import com.zalvarel.lutil.entity.LResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three pages of the main screen, their paging, filters and rows. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest extends AppTestSupport {

    /**
     * Set by page, and read later by openedBy and the broadcasts, so page must run first in every
     * test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds a fresh MainActivity on each call, moves the pager to the given index and returns the
     * page of that type.
     */
    private <T extends Fragment> T page(int index, Class<T> type) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((MainFragment) main.getSupportFragmentManager().getFragments().get(0)).setCurrentPageIndex(index);
        // Pager fragments are attached after the index changes, so the test polls the fragment
        // manager until one of the wanted type exists.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return fragmentOf(main, type);
    }

    /**
     * Clicks a row by position and returns the activity it started, or null when the click starts
     * nothing, as with the footer.
     */
    private Intent openedBy(android.widget.ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The grade list as the server answers it. */
    private static LResponse grades(String body) {
        // Request code 2 is the one the hot page reads as its grade list, as the assertions on
        // head_hot_linearGrade below show.
        LResponse response = new LResponse();
        response.requestCode = 2;
        response.responseCode = 200;
        response.body = body;
        return response;
    }

    @Test
    public void hotPageRotatesBannersPagesAGradesArticlesAndOpensOne() throws InterruptedException {
        signIn(1, "xiaoming", false);
        HotFragment hot = page(0, HotFragment.class);
        // A first page holds 15 articles; the seeded data gives two grade tabs and three banners.
        waitUntil(() -> hot.articles != null && hot.articles.size() == 15);
        assertEquals(2, hot.head_hot_linearGrade.getChildCount());
        waitUntil(() -> hot.head_hot_linearIndicator.getChildCount() == 3); // a dot a banner
        // The pager leaving item 0 shows the banner rotation has started.
        waitUntil(() -> hot.head_hot_pager.getCurrentItem() == 1);
        assertEquals("静夜思", hot.head_hot_tvBookName.getText().toString());
        Thread rotating = hot.bannerThread;
        controller.pause().resume(); // within the three seconds that a banner stays
        // Waiting past one banner period shows the rotation thread stopped on pause and was not
        // merely idle.
        Thread.sleep(3500);
        assertFalse(rotating.isAlive());

        // Selecting the last row triggers the next page; 15 plus 2 gives 17, and hasMore turns
        // false.
        hot.page_hot_lv.setSelection(hot.page_hot_lv.getCount() - 1);
        waitUntil(() -> hot.articles.size() == 17 && !hot.isLoading);
        assertFalse(hot.hasMore);

        // A new grade list rebuilds the tabs and reloads the articles from the first page, back to
        // 15.
        hot.onResponse(grades("[{\"id\":1,\"name\":\"一年级\"},{\"id\":2,\"name\":\"二年级\"},{\"id\":3,\"name\":\"三年级\"}]"));
        waitUntil(() -> hot.articles.size() == 15 && !hot.isLoading);
        hot.head_hot_linearGrade.getChildAt(2).performClick(); // a grade with no articles
        waitUntil(() -> hot.articles.isEmpty() && !hot.isLoading);
        // Tab index 2 is chosen but only one grade arrives, so the tabs shrink to one without an
        // out-of-range failure.
        hot.onResponse(grades("[{\"id\":1,\"name\":\"一年级\"}]")); // fewer grades than the tab chosen
        assertEquals(1, hot.head_hot_linearGrade.getChildCount());
        hot.onResponse(grades("[{\"id\":1,\"name\":\"一年级\"},{\"id\":2,\"name\":\"二年级\"}]")); // the grades again
        assertEquals(2, hot.head_hot_linearGrade.getChildCount());

        hot.head_hot_linearGrade.getChildAt(1).performClick();
        waitUntil(() -> hot.articles.size() == 3 && hot.articles.get(0).id == 18);
        // A refresh keeps the chosen grade, so the list again holds the same 3 articles.
        hot.onRefresh();
        waitUntil(() -> hot.articles != null && hot.articles.size() == 3 && !hot.isLoading);

        // the first row of two articles, after the banner header
        hot.page_hot_lv.getChildAt(1).findViewById(R.id.item_hot_lnArticle0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(18, ((Article) detail.getSerializableExtra("article")).id);
    }

    @Test
    public void recommendPagesWithTheFooterReloadsOnAFilterAndOpensAReading() {
        signIn(2, "xiaohong", false);
        RecommendFragment recommend = page(1, RecommendFragment.class);
        // The first page holds at least 15 results, so the footer can ask for more.
        waitUntil(() -> recommend.results != null && recommend.results.size() >= 15);
        failOnceThenScroll(recommend.page_recommend_lv, 2, "xiaohong", () -> recommend.results.size() > 15 && !recommend.isLoading);
        assertEquals(main.getString(R.string.no_more), ((android.widget.TextView) recommend.footView.findViewById(R.id.foot_more_tv)).getText().toString());
        // The footer sits at position results.size(), one past the last result, and clicking it
        // starts nothing.
        assertNull(openedBy(recommend.page_recommend_lv, recommend.results.size())); // the footer

        Intent filter = new Intent(FilterActivity.ACTION_FILTER).putExtra("isRank", false)
                .putExtra("school", new com.google.gson.Gson().fromJson("{\"id\":2}", com.normedex.readingphone_district.entity.School.class));
        main.sendBroadcast(filter);
        // The school filter with id 2 reloads from page one with fewer than a full page, all from
        // that school.
        waitUntil(() -> !recommend.isLoading && recommend.results.size() < 15);
        for (Result result : recommend.results)
            assertEquals("育才小学", result.student.school);

        Intent reading = openedBy(recommend.page_recommend_lv, 0);
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(recommend.results.get(0).id, ((Result) reading.getSerializableExtra("result")).id);
    }

    @Test
    public void rankingsSortByPraiseWithinThePeriodAndReloadOnARankFilter() {
        signIn(1, "xiaoming", false);
        PopularFragment popular = page(2, PopularFragment.class);
        waitUntil(() -> popular.results != null && !popular.isLoading);
        List<Result> week = popular.results;
        // The default week ranking fits in one page, so it holds fewer than 15 results.
        assertTrue(week.size() > 1 && week.size() < 15);
        // Each result's praise is at least the next one's, so the list is sorted by praise from
        // high to low.
        for (int i = 1; i < week.size(); i++)
            assertTrue(week.get(i - 1).praise >= week.get(i).praise);

        RankList all = new RankList();
        all.rank_list = RankList.RankListType.all;
        main.sendBroadcast(new Intent(FilterActivity.ACTION_FILTER).putExtra("isRank", true).putExtra("rank_list", all));
        // The all-time ranking fills a full page of 15 and expects more.
        waitUntil(() -> !popular.isLoading && popular.results.size() == 15);
        assertTrue(popular.hasMore);
        failOnceThenScroll(popular.page_popular_lv, 1, "xiaoming", () -> popular.results.size() > 15);

        Intent reading = openedBy(popular.page_popular_lv, 0);
        assertEquals(popular.results.get(0).id, ((Result) reading.getSerializableExtra("result")).id);
    }
}
