package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a user's name and a flag that marks teachers.
 */
public class User extends LEntity {
    public String name;
    public boolean is_teacher;
}
