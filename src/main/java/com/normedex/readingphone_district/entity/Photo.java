/*
 * Holds a background picture's path and name, with its style given both as a name and as an ID.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class Photo extends LEntity {
    public String img_url;
    public String name;
    public String background_imgs_style;
    public int background_imgs_style_id;
}
