/*
 * Plain data holder for a share's link, title, image URL and text.
 */
package com.normedex.quicksharesdk.entity;

public class Shareable {

    public String url = "http://share.example/welcome/share?result_id=";
    public String title;
    public String imgFullUrl;
    public String content;
}
