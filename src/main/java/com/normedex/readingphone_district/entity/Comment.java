/*
 * Holds a comment's text with the student and article IDs it refers to.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Comment extends LEntity {
    public String comment;
    public int student_id;
    public int article_id;
}
