/*
 * Holds an article's fields as Gson fills them; RecommendAdapter and DetailFragment show title,
 * name, img_url, count and content.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Article extends LEntity {
    public int count;
    public boolean check;
    public boolean is_original;
    public String title;
    public String name;
    public String img_url;
    public String content;
    public String demonstrate;
    public String created_at;
}
