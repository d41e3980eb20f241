/*
 * Tests FilterActivity in ranking mode, where six rows each open a popup of entries loaded from
 * the server and each row's entries depend on the row above. open() signs a pupil in, registers a
 * FilterReceiver for the activity's action and builds the screen. pick() keeps reopening a row's
 * popup until the wanted entry appears, then taps it. done() taps the done item and runs the
 * looper so the activity finishes and the receiver gets the broadcast choice. The second test
 * checks that a new district resets the rows below it and that cleared rows arrive as null.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.receiver.FilterReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter screen's cascade of popups and the broadcast of its choice. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest extends AppTestSupport {

    private FilterActivity filter;
    /**
     * The test reads the broadcast choice from this receiver's fields after done().
     */
    private final FilterReceiver received = new FilterReceiver();

    private FilterActivity open() {
        signIn(1, "xiaoming", false);
        // Registered before the activity exists so the broadcast sent on done reaches it.
        RuntimeEnvironment.getApplication().registerReceiver(received, new IntentFilter(FilterActivity.ACTION_FILTER));
        // isRank puts the screen in ranking mode, which includes the rank list row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("isRank", true);
        filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        return filter;
    }

    /** Opens the popup of a row until its list, loaded from the server, holds the entry, and taps it. */
    private void pick(int frameId, String entry) {
        // A one-element array lets the polling lambda write the found index.
        int[] index = {-1};
        waitUntil(() -> {
            // Each attempt taps the row again, since the popup may not open, or may lack the
            // entry, until the server has answered.
            filter.findViewById(frameId).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == null || !popup.isShowing()) return false;
            ListAdapter rows = ((ListView) popup.getContentView()).getAdapter();
            // The whole list is scanned, so with duplicates the last match is used.
            for (int i = 0; i < rows.getCount(); i++)
                if (entry.equals(rows.getItem(i))) index[0] = i;
            // A popup without the entry is closed so the next attempt opens a fresh one.
            if (index[0] < 0) popup.dismiss();
            return index[0] >= 0;
        });
        // The newest popup is still the one in which the entry was found.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, index[0], index[0]);
    }

    private void done() {
        shadowOf(filter).clickMenuItem(R.id.action_done);
        // Idling delivers the broadcast and processes the finish that the done item requested.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(filter.isFinishing());
    }

    @Test
    public void eachLevelLoadsFromTheOneAboveAndDoneBroadcastsTheChoice() {
        open();
        // The rows are picked top to bottom, since each list loads from the choice above it.
        pick(R.id.activity_filter_frameRankList, "月榜");
        pick(R.id.activity_filter_frameCate, "语文");
        pick(R.id.activity_filter_frameDistrict, "东城区");
        pick(R.id.activity_filter_frameSchool, "实验小学");
        pick(R.id.activity_filter_frameGrade, "一年级");
        pick(R.id.activity_filter_frameTeamClass, "一班");
        assertEquals("一班", filter.activityFilterTvTeamClass.getText().toString());
        done();

        assertTrue(received.isRank);
        assertEquals(RankList.RankListType.month, received.rankList.rank_list);
        assertEquals("语文", received.subject.name);
        assertEquals("东城区", received.district.name);
        assertEquals("实验小学", received.school.name);
        assertEquals("一年级", received.grade.name);
        // The class is checked by id, here 1.
        assertEquals(1, received.teamClass.id);
    }

    @Test
    public void anotherDistrictClearsSchoolGradeAndClass() {
        open();
        pick(R.id.activity_filter_frameDistrict, "东城区");
        pick(R.id.activity_filter_frameSchool, "实验小学");
        pick(R.id.activity_filter_frameGrade, "一年级");
        pick(R.id.activity_filter_frameTeamClass, "一班");
        // Picking a new district must reset the school, grade and class rows to the all label.
        pick(R.id.activity_filter_frameDistrict, "西城区");
        String all = filter.getString(R.string.all);
        assertEquals(all, filter.activityFilterTvSchool.getText().toString());
        assertEquals(all, filter.activityFilterTvGrade.getText().toString());
        assertEquals(all, filter.activityFilterTvTeamClass.getText().toString());
        // The school list now comes from the new district.
        pick(R.id.activity_filter_frameSchool, "育才小学");
        assertEquals("育才小学", filter.activityFilterTvSchool.getText().toString());
        done();

        assertEquals("西城区", received.district.name);
        assertEquals("育才小学", received.school.name);
        // Rows reset to all are broadcast as null, not as an entry.
        assertNull(received.grade);
        assertNull(received.teamClass);
    }
}
