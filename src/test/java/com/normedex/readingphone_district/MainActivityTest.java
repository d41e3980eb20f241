/*
 * Tests MainActivity: its three-page pager with per-page toolbar menus, the library list, the
 * user's readings list and the search dialog. open() keeps the ActivityController so a test can
 * pause and resume the activity. Fragment contents are watched through their private results and
 * isLoading fields, read by reflection, since page loads finish on server answers. shown() and
 * tap() wait for a fragment or list to be ready before acting, and tap() returns the intent the
 * activity started.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.fragment.ArticleFragment;
import com.normedex.readingphone_district.fragment.MyFragment;
import com.normedex.readingphone_district.fragment.RecommendFragment;
import com.normedex.readingphone_district.view.FilterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages and menus, the library, my readings and search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Kept so a test can pause and resume the activity to trigger reloads.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private void assertMenus(boolean filter, boolean search) {
        // Idling lets an invalidated options menu be rebuilt before item visibility is read.
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) main.findViewById(R.id.tool_bar_root)).getMenu();
        assertEquals(filter, menu.findItem(R.id.action_filter).isVisible());
        assertEquals(search, menu.findItem(R.id.action_search).isVisible());
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Fragment replacement commits later, so the container is polled until it holds the wanted
        // type.
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl));
    }

    private Intent tap(Fragment fragment, int listId, int row) {
        ListView list = fragment.getView().findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        // Returns the intent started by the tap, or null if there was none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menusFollowThePagesAndFilterOpensTheRankFilterOnTheRankings() {
        signIn(1, "xiaoming", false);
        open();
        // The pager always has three pages; menus are checked for each in turn.
        assertEquals(3, main.mainFragment.getView().<android.support.v4.view.ViewPager>findViewById(R.id.fragment_main_pager).getAdapter().getCount());
        // Page 0 shows neither menu, page 1 shows both, page 2 shows only the filter.
        assertMenus(false, false);
        main.mainFragment.setCurrentPageIndex(1);
        assertMenus(true, true);
        main.mainFragment.setCurrentPageIndex(2);
        assertMenus(true, false);

        shadowOf(main).clickMenuItem(R.id.action_filter);
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter from the rankings page opens the filter screen in ranking mode.
        assertTrue(filter.getBooleanExtra("isRank", false));
    }

    @Test
    public void libraryListsLibraryTwoAndATappedArticleOpensItsDetail() {
        signIn(1, "xiaoming", false);
        // The library is opened from page 1, so going back restores page 1's menus.
        open().mainFragment.setCurrentPageIndex(1);
        shadowOf(main).clickMenuItem(R.id.action_articles);
        ArticleFragment library = shown(ArticleFragment.class);
        assertMenus(false, false);

        Intent detail = tap(library, R.id.fragment_article_lv, 0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first library row is article 21.
        assertEquals(21, ((Article) detail.getSerializableExtra("article")).id);

        main.onBackPressed();
        // Back pops the library and puts mainFragment back in the container.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl) == main.mainFragment);
        assertMenus(true, true);
    }

    @Test
    public void myReadingsArePupilsOwnOrTheTeachersPupils() {
        // A teacher's readings are those of pupils at the teacher's school, checked by each row's
        // student school.
        signIn(3, "wanglaoshi", true);
        shadowOf(open()).clickMenuItem(R.id.action_my);
        MyFragment my = shown(MyFragment.class);
        Intent reading = tap(my, R.id.fragment_my_lv, 0);
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        List<Result> checked = results(my);
        assertFalse(checked.isEmpty());
        for (Result result : checked)
            assertEquals("实验小学", result.student.school);

        signIn(2, "xiaohong", false);
        // Refreshing after another sign-in reloads the list for that user, so the wait ends once
        // its first row belongs to them.
        my.onRefresh();
        waitUntil(() -> results(my).get(0).student.name.equals("xiaohong"));
        for (Result result : results(my))
            assertEquals("xiaohong", result.student.name);

        signIn(1, "xiaoming", false); // more than a page of readings
        my.onRefresh();
        // isLoading must be false too, or the scroll below could overlap a load still under way.
        waitUntil(() -> results(my).get(0).student.name.equals("xiaoming") && !loading(my));
        ListView list = my.getView().findViewById(R.id.fragment_my_lv);
        // A page holds 15 readings, so more than 15 rows means a second page loaded after the
        // failed scroll.
        failOnceThenScroll(list, 1, "xiaoming", () -> results(my).size() > 15 && !loading(my));
        int all = results(my).size();

        // The static flag makes the fragment reload from page 1 on its next resume, giving 15
        // rows.
        MyFragment.RESULT_CHANGED = true; // as after rating a reading
        controller.pause().resume();
        waitUntil(() -> results(my).size() == 15 && !loading(my));
        // Scrolling to the end loads the rest again, back to the full count.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> results(my).size() == all && !loading(my));
        controller.pause().resume();
        // The second resume starts no load, because the flag was cleared by the first.
        assertFalse(loading(my)); // the change was taken once

        shadowOf(main).clickMenuItem(R.id.action_articles);
        shown(ArticleFragment.class);
        // Coming back reloads the list, so its size differs from the full count.
        main.onBackPressed(); // the list's view is made again
        waitUntil(() -> results(my).size() != all && !loading(my));
        // The reload must not append duplicates, so the distinct id count must equal the row
        // count.
        assertEquals(results(my).size(), results(my).stream().mapToInt(result -> result.id).distinct().count());
    }

    private static List<Result> results(Fragment fragment) {
        return field(fragment, "results");
    }

    private static boolean loading(Fragment fragment) {
        return field(fragment, "isLoading");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Fragment fragment, String name) {
        try {
            Field field = fragment.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a wrong T fails only where the caller uses the value.
            return (T) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchWalksDistrictMethodAndSchoolAndTheRecommendPageReloads() {
        signIn(1, "xiaoming", false);
        open().mainFragment.setCurrentPageIndex(1);
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The search menu opens a FilterDialog whose single list changes between districts,
        // methods and schools.
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_filter_lv);
        // The first step lists three districts.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Searching by school in a district without schools shows a toast and leaves the district
        // list of three in place.
        list.performItemClick(null, 2, 2); // 新区, which has no school
        list.performItemClick(null, 1, 1); // by school
        waitUntil(() -> main.getString(R.string.toast_dist_no_school).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0); // 东城区
        list.performItemClick(null, 1, 1);
        // Another district, searched by school, lists one school.
        waitUntil(() -> list.getAdapter().getCount() == 1 && "实验小学".equals(list.getAdapter().getItem(0)));
        list.performItemClick(null, 0, 0);
        // Choosing a school closes the dialog and starts the search.
        assertFalse(dialog.isShowing());

        RecommendFragment recommend = fragmentOf(main, RecommendFragment.class);
        // Each recommended reading must be from that school or have no student.
        waitUntil(() -> results(recommend) != null && results(recommend).stream().allMatch(r -> r.student == null || "实验小学".equals(r.student.school)));
    }
}
