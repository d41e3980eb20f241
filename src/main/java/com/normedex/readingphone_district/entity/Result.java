/*
 * One reading result, joining an article with its reader (a student or a teacher), the role,
 * background photo, checker and comment, and its praise count and rating.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Result extends LEntity {
    public String created_at;
    public String read_aloud_file;
    public String rate_time;
    public int praise;
    public boolean is_praised;
    public int rate;
    public Article article;
    public Student student;
    public Role reading_role;
    public Teacher teacher;
    public Photo photo;
    public Checker checker;
    public Comment comment;
}
