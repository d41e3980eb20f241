package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a subject's name on top of the LEntity base fields.
 */
public class Subject extends LEntity {
    public String name;
}
