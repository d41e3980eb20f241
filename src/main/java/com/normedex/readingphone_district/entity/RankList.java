/*
 * Holds a ranking list's name and its period, which is week, month or all.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class RankList extends LEntity {
    public String name;
    public RankListType rank_list;

    public enum RankListType {week, month, all}
}
