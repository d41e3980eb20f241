/*
 * Holds a district's name on top of the LEntity base fields.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class District extends LEntity {
    public String name;
}
