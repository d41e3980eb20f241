/*
 * A named category. getDefault builds the catch-all entry with id 0, which BackgroundFragment
 * treats as no style filter.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

public class MediaType extends LEntity {
    public String name;

    public static MediaType getDefault() {
        MediaType mediaType = new MediaType();
        mediaType.id = 0;
        mediaType.name = "全部";
        return mediaType;
    }
}
