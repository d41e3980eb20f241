/*
 * Checks how request parameters are built: the signed-in user's default map, the filter wrap, and
 * the receiver that feeds it. DefaultRequestHashMap follows whoever signed in last. A teacher
 * contributes teacher_id and a pupil contributes student_id, never both. FilterParamsWrapper.wrap
 * takes, in order, isRank, rank list, subject, district, school, grade and class, and adds only
 * what applies. FilterReceiver holds those same fields and resets all of them on every broadcast.
 */
package com.normedex.readingphone_district.util;

import android.content.Intent;

import com.normedex.readingphone_district.AppTestSupport;
import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.Grade;
import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.entity.TeamClass;
import com.normedex.readingphone_district.receiver.FilterReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request parameters that the lists send: the user's map, the filter's wrap and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest extends AppTestSupport {

    @Test
    public void defaultMapNamesTheTeacherOrThePupil() {
        // No one has signed in yet, so the default map starts empty.
        assertTrue(DefaultRequestHashMap.getHashMap().isEmpty());
        signIn(3, "wanglaoshi", true);
        // User ids go into the default map as strings, so 3 becomes "3".
        assertEquals("3", DefaultRequestHashMap.getHashMap().get("teacher_id"));
        assertFalse(DefaultRequestHashMap.getHashMap().containsKey("student_id"));
        // Signing in as a pupil after a teacher removes teacher_id, so the map is rebuilt for each
        // user rather than merged.
        signIn(1, "xiaoming", false);
        assertEquals("1", DefaultRequestHashMap.getHashMap().get("student_id"));
        assertFalse(DefaultRequestHashMap.getHashMap().containsKey("teacher_id"));
    }

    @Test
    public void rankListIsWeekByDefaultAndOnlySentForRankings() {
        // With isRank true and no RankList given, rank_list falls back to week.
        assertEquals(RankList.RankListType.week, FilterParamsWrapper.wrap(true, null, null, null, null, null, null).get("rank_list"));
        RankList month = new RankList();
        month.rank_list = RankList.RankListType.month;
        assertEquals(RankList.RankListType.month, FilterParamsWrapper.wrap(true, month, null, null, null, null, null).get("rank_list"));
        // Outside rankings rank_list is left out even when one is given.
        assertFalse(FilterParamsWrapper.wrap(false, month, null, null, null, null, null).containsKey("rank_list"));
    }

    @Test(expected = IllegalStateException.class)
    public void aClassWithoutAGradeThrows() {
        // A TeamClass with no grade set makes wrap throw IllegalStateException.
        FilterParamsWrapper.wrap(false, null, null, null, null, null, new TeamClass());
    }

    @Test
    public void filterReceiverReplacesEveryField() {
        District district = new District();
        district.id = 1;
        School school = new School();
        school.id = 2;
        Grade grade = new Grade();
        grade.id = 1;
        FilterReceiver receiver = new FilterReceiver();
        // The first broadcast sets isRank, a district and a grade, and leaves out school.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("isRank", true)
                .putExtra("district", district).putExtra("grade", grade));
        HashMap<String, Object> params = FilterParamsWrapper.wrap(receiver.isRank, receiver.rankList, receiver.subject,
                receiver.district, receiver.school, receiver.grade, receiver.teamClass);
        // Filter ids stay integers here, unlike the string ids of the default map.
        assertEquals(1, params.get("district_id"));
        assertEquals(1, params.get("grade_id"));

        // A broadcast with only a school clears the fields it omits: isRank falls back to false,
        // and district and grade become null.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("school", school));
        assertFalse(receiver.isRank);
        assertNull(receiver.district);
        assertNull(receiver.grade);
        assertEquals(2, receiver.school.id);
    }
}
