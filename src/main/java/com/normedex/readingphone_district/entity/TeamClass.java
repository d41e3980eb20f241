package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a class's name on top of the LEntity base fields.
 */
public class TeamClass extends LEntity {
    public String name;
}
