/*
 * Turns a set of optional filter selections into request parameters. It starts from the user-id
 * map of DefaultRequestHashMap and adds an id key for each non-null entity.
 */
package com.normedex.readingphone_district.util;

import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.Grade;
import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.entity.Subject;
import com.normedex.readingphone_district.entity.TeamClass;
import com.zalvarel.lutil.entity.LEntity;

import java.util.HashMap;

public class FilterParamsWrapper {

    public static HashMap<String, Object> wrap(
            boolean isRank,
            RankList rankList,
            Subject subject,
            District district,
            School school,
            Grade grade,
            TeamClass teamClass
    ) {
        HashMap<String, Object> map = DefaultRequestHashMap.getHashMap();

        // rank_list is sent only for ranking requests. With isRank true and rankList null, it
        // falls back to RankList.RankListType.week.
        if (isRank) {
            if (isEntityValid(rankList)) {
                map.put("rank_list", rankList.rank_list);
            } else {
                map.put("rank_list", RankList.RankListType.week);
            }
        }

        if (isEntityValid(subject)) {
            map.put("subject_id", subject.id);
        }

        if (isEntityValid(district)) {
            map.put("district_id", district.id);
        }

        if (isEntityValid(school)) {
            map.put("school_id", school.id);
        }

        if (isEntityValid(grade)) {
            map.put("grade_id", grade.id);
        }

        if (isEntityValid(teamClass)) {
            // A class id is accepted only together with a grade. If teamClass is set and grade is
            // null, IllegalStateException is thrown before the team_class_id key is added.
            if (!isEntityValid(grade)) {
                throw new IllegalStateException("grade is invalid!!!");
            }

            map.put("team_class_id", teamClass.id);
        }

        return map;
    }

    /**
     * Validity here is only a null check.
     */
    private static boolean isEntityValid(LEntity lEntity) {
        return lEntity != null;
    }
}
