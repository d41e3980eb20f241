package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a teacher's name on top of the LEntity base fields.
 */
public class Teacher extends LEntity {
    public String name;
}
