/*
 * Drives DetailActivity with Robolectric from the article page through the music, background and
 * role pages until it starts ReadingActivity, then checks the extras it passes on. open() builds
 * the activity from a JSON-parsed Article and stores it in detail, which every helper reads, so
 * each test calls open() first. The helpers pair waitUntil polling on adapters that fill from
 * server answers with taps and flushed fragment transactions. The long test also taps each next
 * button before anything is chosen to get its error toast. It also leaves pages before their lists
 * arrive and checks that the later answers do not disturb the screen.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.entity.Photo;
import com.normedex.readingphone_district.entity.Role;
import com.normedex.readingphone_district.view.MediaTypeDialog;
import com.normedex.readingphone_district.view.PlayerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Preparing a reading on the detail screen, its music, background and role pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTestSupport {

    /**
     * Null until open() runs; every helper below reads it.
     */
    private DetailActivity detail;

    private DetailActivity open() {
        // The id 3 here is the article id checked on the reading intent at the end.
        Article article = new Gson().fromJson("{\"id\":3,\"title\":\"咏鹅\",\"name\":\"古诗3\",\"content\":\"鹅鹅鹅\",\"img_url\":\"/pictures/article_3.png\"}", Article.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("article", article);
        // setup() takes the activity through create, start and resume, so its first fragment and
        // views exist on return.
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        return detail;
    }

    /** Taps a row of a list or grid once it has loaded, then the page's next button. */
    private void pickThenNext(int listId, int row, int nextId) {
        // The page's view may not be attached yet, and its adapter is set only once the server
        // answers, so both are polled; count > row makes sure the tapped row exists.
        waitUntil(() -> {
            AdapterView<?> list = detail.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > row;
        });
        AdapterView<?> list = detail.findViewById(listId);
        // The listener gets row as both position and id, with no row view.
        list.performItemClick(null, row, row);
        next(detail.findViewById(nextId));
    }

    /** Taps a next button and shows the page it leads to, whose list has not come yet. */
    private void next(View button) {
        // Flushes the platform fragment manager's queued transaction so the new page's views can
        // be found at once, without running the looper.
        button.performClick();
        detail.getFragmentManager().executePendingTransactions();
    }

    /** Taps a view and lets the main looper run, as a device does before the next tap. */
    private static void tap(View view) {
        // Idling runs tasks the click posted, such as a fragment switch or toolbar title change,
        // before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the button, taps it and checks the newest toast; this only holds while the page
     * has no selection.
     */
    private void assertToastOnNext(int nextId, int toast) {
        waitUntil(() -> detail.findViewById(nextId) != null);
        tap(detail.findViewById(nextId));
        assertEquals(detail.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A pupil may start a reading; the teacher test checks the opposite.
     */
    @Test
    public void pupilPicksMusicBackgroundAndRoleAndReachesTheReadingScreen() {
        signIn(1, "xiaoming", false);
        open();
        assertEquals(View.VISIBLE, detail.activity_detail_btnStartReading.getVisibility());
        // Opens the music page without running the looper, so its list has not loaded when next is
        // tapped.
        next(detail.activity_detail_btnStartReading);
        ListView early = detail.findViewById(R.id.fragment_music_lv);
        detail.findViewById(R.id.fragment_music_btnNext).performClick(); // before the music list
        assertEquals(detail.getString(R.string.music_err), ShadowToast.getTextOfLatestToast());
        // Flushing the back step detaches the page, and the wait below lets the late answer reach
        // the old list view.
        detail.onBackPressed(); // and leaves before it has come
        detail.getFragmentManager().executePendingTransactions();
        waitUntil(() -> early.getAdapter() != null);
        tap(detail.activity_detail_btnStartReading);
        assertEquals(detail.getString(R.string.fragment_music), detail.toolbar.getTitle().toString());

        // A fresh music page loads again after the second start tap.
        waitUntil(() -> detail.findViewById(R.id.fragment_music_lv) != null
                && ((ListView) detail.findViewById(R.id.fragment_music_lv)).getAdapter() != null);
        // A loaded list with nothing picked still gives the music error.
        assertToastOnNext(R.id.fragment_music_btnNext, R.string.music_err);
        pickThenNext(R.id.fragment_music_lv, 0, R.id.fragment_music_btnNext); // mute row: no player
        assertEquals(detail.getString(R.string.fragment_bg), detail.toolbar.getTitle().toString());
        // The background page's photos are not loaded yet, so next gives its own error.
        detail.findViewById(R.id.fragment_background_btnNext).performClick(); // before the photos
        assertEquals(detail.getString(R.string.background_err), ShadowToast.getTextOfLatestToast());
        detail.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back from the second page returns straight to the detail title.
        assertEquals(detail.getString(R.string.fragment_detail), detail.toolbar.getTitle().toString());
        tap(detail.activity_detail_btnStartReading);

        // The style selector is enabled only once styles have loaded, and the music list needs its
        // adapter too.
        waitUntil(() -> detail.findViewById(R.id.fragment_music_lnType) != null // styles and musics loaded
                && detail.findViewById(R.id.fragment_music_lnType).isEnabled()
                && ((ListView) detail.findViewById(R.id.fragment_music_lv)).getAdapter() != null);
        detail.findViewById(R.id.fragment_music_lnType).performClick();
        // The style list opens in a popup, read through the application shadow.
        PopupWindow styles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) styles.getContentView()).performItemClick(null, 2, 2); // 轻音乐
        // Choosing a style reloads the music list, here down to two rows.
        waitUntil(() -> ((ListView) detail.findViewById(R.id.fragment_music_lv)).getAdapter().getCount() == 2);
        ((ListView) detail.findViewById(R.id.fragment_music_lv)).performItemClick(null, 0, 0);
        // Tapping a music row opens a player dialog; its seek bar becomes visible once the media
        // is ready.
        PlayerDialog player = (PlayerDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> player.findViewById(R.id.dialog_player_sb).getVisibility() == View.VISIBLE);
        // Dismissed so later taps reach the page and not the dialog.
        player.dismiss();
        next(detail.findViewById(R.id.fragment_music_btnNext));

        // Checked before the photos are awaited, so the grid has nothing picked.
        assertToastOnNext(R.id.fragment_background_btnNext, R.string.background_err);
        // A one-element array lets the polling lambda keep the dialog between attempts.
        MediaTypeDialog[] types = new MediaTypeDialog[1];
        waitUntil(() -> ((AdapterView<?>) detail.findViewById(R.id.fragment_background_gv)).getAdapter() != null);
        waitUntil(() -> { // the styles arrive beside the photos; the dialog gets them when it opens
            // Each retry closes the previous dialog and opens a fresh one, since the dialog only
            // reads the styles when it opens.
            if (types[0] != null) types[0].dismiss();
            tap(detail.findViewById(R.id.fragment_background_lnType));
            types[0] = (MediaTypeDialog) ShadowDialog.getLatestDialog();
            AdapterView<?> grid = types[0].findViewById(R.id.dialog_selector_gv);
            return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        });
        ((AdapterView<?>) types[0].findViewById(R.id.dialog_selector_gv)).performItemClick(null, 1, 1); // 卡通
        // Confirming the style reloads the grid, and the wait below expects one photo.
        tap(types[0].findViewById(R.id.dialog_selector_btnPositive));
        waitUntil(() -> ((AdapterView<?>) detail.findViewById(R.id.fragment_background_gv)).getAdapter().getCount() == 1);
        pickThenNext(R.id.fragment_background_gv, 0, R.id.fragment_background_btnNext);
        // The role page has no roles picked yet, so next shows the role error.
        assertToastOnNext(R.id.fragment_role_btnNext, R.string.role_err); // before the roles
        // Picking role row 1 and tapping next starts the reading screen.
        pickThenNext(R.id.fragment_role_gv, 1, R.id.fragment_role_btnNext);

        // Returns the intent the activity started, or null if none.
        Intent reading = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(3, ((Article) reading.getSerializableExtra("article")).id);
        assertEquals("小溪", ((Music) reading.getSerializableExtra("music")).name);
        assertEquals("小熊", ((Photo) reading.getSerializableExtra("background")).name);
        assertEquals("小老师", ((Role) reading.getSerializableExtra("role")).name);
        // After starting the reading, the activity is back on its detail page.
        assertEquals(detail.getString(R.string.fragment_detail), detail.toolbar.getTitle().toString());
    }

    @Test
    public void teacherGetsNoStartButton() {
        // A teacher account, signed in before open() so the screen reads it on creation.
        signIn(3, "wanglaoshi", true);
        open();
        // Any state but VISIBLE passes, so both GONE and INVISIBLE are accepted.
        assertFalse(detail.activity_detail_btnStartReading.getVisibility() == View.VISIBLE);
    }
}
