/*
 * Builds a new parameter map on each call. It holds the signed-in user's id as a string under
 * teacher_id or student_id, and it is empty when nobody is signed in.
 */
package com.normedex.readingphone_district.util;

import java.util.HashMap;

public class DefaultRequestHashMap {

    public static HashMap<String, Object> getHashMap() {

        HashMap<String, Object> map = new HashMap<String, Object>();

        if (MyApplication.currentUser != null) {
            if (MyApplication.currentUser.is_teacher) {
                map.put("teacher_id", MyApplication.currentUser.id + "");
            } else {
                map.put("student_id",
                        MyApplication.currentUser.id + "");
            }
        }

        return map;
    }

}
