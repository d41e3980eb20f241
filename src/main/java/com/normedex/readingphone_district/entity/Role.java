/*
 * Holds a reading role's name and two image paths; RoleAdapter shows file_url and RecommendAdapter
 * shows stroke_url.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Role extends LEntity {
    public String name;
    public String file_url;
    public String stroke_url;
}
