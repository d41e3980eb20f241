/*
 * Holds the server address and the endpoint URLs that request code builds on, each formed by
 * appending a fixed path under /api to ROOT_URL. Every field is a compile-time String constant, so
 * other classes get the joined text inlined when they are compiled, and a change here means
 * rebuilding them too.
 */
package com.normedex.readingphone_district.net;

/**
 * Used only through its static fields. For the ranking endpoint the key is rank_list, which
 * FilterParamsWrapper adds to the parameter map whenever its isRank argument is true.
 */
public class NetConstant {

    /**
     * Base for every endpoint below. It is also put directly in front of relative file paths when
     * downloading, as PlayerDialog does with a Music file_url. API_CHECK_ARTICLE and API_SEND_RATE
     * end in a literal id.json segment, and nothing in this class puts a value into that segment.
     */
    public static final String
            ROOT_URL = "https://server.example";

    /**
     * 数字》区(县)
     */
    public static final String
            API_DISTRICT = ROOT_URL + "/api/districts.json";

    /**
     * 数字》校
     */
    public static final String
            API_SCHOOL = ROOT_URL + "/api/schools.json";

    /**
     * 班级
     */
    public static final String
            API_TEAM_CLASS = ROOT_URL + "/api/schools/team_classes.json";

    /**
     * 相册》音乐类型
     */
    public static final String
            API_MUSIC_STYLE = ROOT_URL + "/api/music_styles.json";

    /**
     * 相册》照片类型
     */
    public static final String
            API_PHOTO_STYLE = ROOT_URL + "/api/photo_styles.json";

    /**
     * 相册》音乐
     */
    public static final String
            API_MUSIC = ROOT_URL + "/api/musics.json";

    /**
     * 数字》学科
     */
    public static final String
            API_SUBJECT = ROOT_URL + "/api/subjects.json";

    /**
     * 数字》用户登录
     */
    public static final String
            API_LOGIN = ROOT_URL + "/api/login.json";

    /**
     * 数字》轮播图
     */
    public static final String
            API_BANNER = ROOT_URL + "/api/banners.json";

    /**
     * 数字》朗读明星
     */
    public static final String
            API_READING_ROLE = ROOT_URL + "/api/reading_roles.json";

    /**
     * 数字》晒成绩
     */
    public static final String
            API_DEMONSTRATE = ROOT_URL + "/api/demonstrate.json";

    /**
     * 数字》写影评
     */
    public static final String
            API_ARTICLE = ROOT_URL + "/api/articles.json";

    /**
     * 声纹类型
     * <p/>
     * 数字》教师区声纹朗读,数字》班级区声纹朗读
     */
    public static final String
            API_GRADE = ROOT_URL + "/api/grade.json";

    /**
     * 数字》年级作品列表
     */
    public static final String
            API_GRADE_GRADES = ROOT_URL + "/api/grade/grades.json";

    /**
     * 数字》排行.请使用字段 rank_list
     */
    public static final String
            API_RANK = ROOT_URL + "/api/rank.json";

    /**
     * 相册》照片
     */
    public static final String
            API_PHOTO = ROOT_URL + "/api/photo.json";

    /**
     * 相册》晒
     */
    public static final String
            API_RESULTS = ROOT_URL + "/api/results.json";

    /**
     * 相册》晒.检查是否已经晒
     */
    public static final String
            API_CHECK_ARTICLE = ROOT_URL + "/api/articles/id.json";

    /**
     * 相册》推荐成绩.请求推荐列表
     */
    public static final String
            API_RECOMMEND = ROOT_URL + "/api/recommend.json";

    /**
     * 相册》推荐成绩.搜索学校老师文件
     */
    public static final String
            API_SEARCH = ROOT_URL + "/api/recommend/search.json";

    /**
     * 相册》表态成绩.成绩id
     */
    public static final String
            API_SEND_RATE = ROOT_URL + "/api/results/id.json";

    /**
     * 相册》表态成绩
     */
    public static final String
            API_ARTICLE_RATES = ROOT_URL + "/api/article_rates.json";

    /**
     * 相册》赞
     */
    public static final String
            API_PRAISE = ROOT_URL + "/api/praise.json";
}
