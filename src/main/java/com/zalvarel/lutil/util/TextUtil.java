package com.zalvarel.lutil.util;

public class TextUtil {

    /**
     * Makes every line break a "\n" and indents each non-empty paragraph with two ideographic
     * spaces, the way an article is shown.
     */
    public static String format(String text) {
        StringBuilder builder = new StringBuilder();
        for (String paragraph : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            paragraph = paragraph.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (paragraph.length() == 0)
                continue;
            if (builder.length() > 0)
                builder.append('\n');
            builder.append("\u3000\u3000").append(paragraph);
        }
        return builder.toString();
    }
}
