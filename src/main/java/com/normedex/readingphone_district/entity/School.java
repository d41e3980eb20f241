package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a school's name on top of the LEntity base fields.
 */
public class School extends LEntity {
    public String name;
}
