package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

/**
 * Holds a student's class, school, district and name, all as plain strings.
 */
public class Student extends LEntity {
    public String team_class;
    public String school;
    public String district;
    public String name;
}
