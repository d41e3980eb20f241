/*
 * Holds the teacher name recorded as a result's checker.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Checker extends LEntity {
    public String teacher_name;
}
