package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a grade's name on top of the LEntity base fields.
 */
public class Grade extends LEntity {
    public String name;
}
