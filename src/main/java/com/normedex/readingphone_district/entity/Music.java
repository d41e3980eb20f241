/*
 * Holds a music track's name, style and server path, plus a local File field.
 */
package com.normedex.readingphone_district.entity;

import com.zalvarel.lutil.entity.LEntity;

import java.io.File;

public class Music extends LEntity {
    public String name, music_style, file_url;
    public File localFile;
}
