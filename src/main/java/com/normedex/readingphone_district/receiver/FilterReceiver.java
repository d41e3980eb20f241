/*
 * Broadcast receiver that copies a filter selection out of intent extras into public fields: a
 * rank list, district, grade, school, subject and class, plus a rank flag. It then calls an
 * overridable hook so that a subclass can react to the new values.
 */
package com.normedex.readingphone_district.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.Grade;
import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.entity.Subject;
import com.normedex.readingphone_district.entity.TeamClass;

public class FilterReceiver extends BroadcastReceiver {
    public RankList rankList;
    public District district;
    public Grade grade;
    public School school;
    public Subject subject;
    public TeamClass teamClass;
    public boolean isRank;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast overwrites all seven fields. An absent extra leaves null, or false for
        // isRank, so no earlier selection carries over.
        isRank = intent.getBooleanExtra("isRank", false);
        rankList = (RankList) intent.getSerializableExtra("rank_list");
        district = (District) intent.getSerializableExtra("district");
        grade = (Grade) intent.getSerializableExtra("grade");
        school = (School) intent.getSerializableExtra("school");
        subject = (Subject) intent.getSerializableExtra("subject");
        teamClass = (TeamClass) intent.getSerializableExtra("teamClass");
        onReceived();
    }

    public void onReceived(){}
}
