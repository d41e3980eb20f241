/*
 * Callback fired with the sender object and the Article it selected.
 */
package com.normedex.readingphone_district.impl;

import com.normedex.readingphone_district.entity.Article;

/**
 * 文章(内容)被选择的监听器
 */
public interface OnArticleSelectListener {
    void onArticleSelected(Object sender, Article article);
}
