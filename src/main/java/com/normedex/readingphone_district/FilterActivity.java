/*
 * Collects filter choices through dropdown popups: rank period, subject, district, school, grade
 * and team class, then broadcasts them. onCreate fills the fixed rank periods and requests
 * districts, subjects and schools. onResponse parses each list, puts an "all" entry first and
 * hands the names to the matching popup. selectStringAt maps a picked index back to its entry; for
 * district, school and grade it also clears the picks below and requests the lists that depend on
 * them. The done menu item sends every selection, with null where nothing was picked.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.Grade;
import com.normedex.readingphone_district.entity.RankList;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.entity.Subject;
import com.normedex.readingphone_district.entity.TeamClass;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.normedex.readingphone_district.view.SimpleStringPopup;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterActivity extends AppCompatActivity implements SimpleStringPopup.SimpleStringListener, LRequestTool.OnResponseListener {
    /**
     * Action of the broadcast sent when the filter is confirmed; receivers read the selections
     * from its extras.
     */
    public static final String ACTION_FILTER = "com.normedex.readingphone_district.ACTION_FILTER";
    @InjectView(R.id.tool_bar_root)
    Toolbar toolBarRoot;

    @InjectView(R.id.activity_filter_tvRankListTitle)
    TextView activityFilterTvRankListTitle;
    @InjectView(R.id.activity_filter_tvRankList)
    TextView activityFilterTvRankList;
    @InjectView(R.id.activity_filter_frameRankList)
    FrameLayout activityFilterFrameRankList;

    @InjectView(R.id.activity_filter_divRankList)
    View activityFilterDivRankList;

    @InjectView(R.id.activity_filter_tvCate)
    TextView activityFilterTvCate;
    @InjectView(R.id.activity_filter_frameCate)
    FrameLayout activityFilterFrameCate;

    @InjectView(R.id.activity_filter_tvDistrict)
    TextView activityFilterTvDistrict;
    @InjectView(R.id.activity_filter_frameDistrict)
    FrameLayout activityFilterFrameDistrict;
    @InjectView(R.id.activity_filter_tvSchool)
    TextView activityFilterTvSchool;
    @InjectView(R.id.activity_filter_frameSchool)
    FrameLayout activityFilterFrameSchool;
    @InjectView(R.id.activity_filter_tvGrade)
    TextView activityFilterTvGrade;
    @InjectView(R.id.activity_filter_frameGrade)
    FrameLayout activityFilterFrameGrade;
    @InjectView(R.id.activity_filter_tvTeamClass)
    TextView activityFilterTvTeamClass;
    @InjectView(R.id.activity_filter_frameTeamClass)
    FrameLayout activityFilterFrameTeamClass;
    /**
     * One popup per row. All of them report back through selectStringAt, which tells them apart by
     * their anchor view.
     */
    private SimpleStringPopup rankListPopup;
    private SimpleStringPopup subjectPopup;
    private SimpleStringPopup districtPopup;
    private SimpleStringPopup schoolPopup;
    private SimpleStringPopup gradePopup;
    private SimpleStringPopup teamClassPopup;
    /**
     * Lists backing the popups. Each holds the server entries with an "all" entry at index 0, so a
     * popup index is also a list index. While a list is null or empty, its row's popup stays
     * closed.
     */
    private List<District> districts;
    private List<School> schools;
    private List<TeamClass> teamClasses;
    private LRequestTool requestTool;
    /**
     * Read from the launching intent. When false, the rank list row is hidden; the flag is also
     * passed back in the result broadcast.
     */
    private boolean isRank;
    /**
     * Request codes sent with each request and echoed back in the response's requestCode, so
     * onResponse knows which list arrived.
     */
    private static final int API_SUBJECT = 1;
    private static final int API_DISTRICT = 2;
    private static final int API_SCHOOL = 3;
    private static final int API_GRADE = 4;
    private static final int API_TEAM_CLASS = 5;
    private List<Subject> subjects;
    private List<Grade> grades;
    private List<RankList> rankLists;
    /**
     * Current picks, each null until chosen. A change higher in the chain (district, school,
     * grade, team class) resets the picks after it.
     */
    private RankList selectedRankList;
    private Subject selectedSubject;
    private District selectedDistrict;
    private School selectedSchool;
    private Grade selectedGrade;
    private TeamClass selectedTeamClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRank = getIntent().getBooleanExtra("isRank", false);
        setContentView(R.layout.activity_filter);
        // Views must be bound before the popups are created, since each popup is given its frame
        // view.
        ButterKnife.inject(this);
        setSupportActionBar(toolBarRoot);
        ActionBar ab = getSupportActionBar();
        // The up arrow leads to the home case in onOptionsItemSelected, which finishes without
        // broadcasting.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
        // Outside rank mode, the title, frame and divider of the rank list row are all removed
        // from the layout, so the rank popup can never be opened.
        if (!isRank) {
            activityFilterTvRankListTitle.setVisibility(View.GONE);
            activityFilterFrameRankList.setVisibility(View.GONE);
            activityFilterDivRankList.setVisibility(View.GONE);
        }
        rankListPopup = new SimpleStringPopup(this, activityFilterFrameRankList);
        rankListPopup.setSimpleStringListener(this);
        subjectPopup = new SimpleStringPopup(this, activityFilterFrameCate);
        subjectPopup.setSimpleStringListener(this);
        districtPopup = new SimpleStringPopup(this, activityFilterFrameDistrict);
        districtPopup.setSimpleStringListener(this);
        schoolPopup = new SimpleStringPopup(this, activityFilterFrameSchool);
        schoolPopup.setSimpleStringListener(this);
        gradePopup = new SimpleStringPopup(this, activityFilterFrameGrade);
        gradePopup.setSimpleStringListener(this);
        teamClassPopup = new SimpleStringPopup(this, activityFilterFrameTeamClass);
        teamClassPopup.setSimpleStringListener(this);
        // Rank periods are built locally rather than fetched: ids 0, 1 and 2 for week, month and
        // all, added in that order, so popup index 0 picks the week list.
        rankLists = new ArrayList<>();
        RankList weekList = new RankList();
        weekList.id = 0;
        weekList.name = getString(R.string.rank_list_default);
        weekList.rank_list = RankList.RankListType.week;
        rankLists.add(weekList);
        RankList monthList = new RankList();
        monthList.id = 1;
        monthList.name = getString(R.string.rank_list_month);
        monthList.rank_list = RankList.RankListType.month;
        rankLists.add(monthList);
        RankList allList = new RankList();
        allList.id = 2;
        allList.name = getString(R.string.rank_list_all);
        allList.rank_list = RankList.RankListType.all;
        rankLists.add(allList);
        List<String> rankListStrings = new ArrayList<>();
        for (RankList rl : rankLists) {
            rankListStrings.add(rl.name);
        }
        rankListPopup.setStrings(rankListStrings);
        requestTool = new LRequestTool(this);
        // Only districts, subjects and schools are requested up front. Grades and team classes
        // wait for a district, school or grade choice.
        requestTool.doGet("http://api.example/api/districts.json",
                DefaultRequestHashMap.getHashMap(), API_DISTRICT);
        requestTool.doGet("http://api.example/api/subjects.json",
                DefaultRequestHashMap.getHashMap(), API_SUBJECT);
        requestTool.doGet("http://api.example/api/schools.json",
                DefaultRequestHashMap.getHashMap(), API_SCHOOL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Sends all current selections, with null for any row left unpicked, plus isRank, then
            // closes the screen.
            case R.id.action_done:
                intent = new Intent(ACTION_FILTER);
                intent.putExtra("isRank", isRank);
                intent.putExtra("rank_list", selectedRankList);
                intent.putExtra("district", selectedDistrict);
                intent.putExtra("grade", selectedGrade);
                intent.putExtra("school", selectedSchool);
                intent.putExtra("subject", selectedSubject);
                intent.putExtra("teamClass", selectedTeamClass);
                sendBroadcast(intent);
                finish();
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The rank list is filled in onCreate, so its popup needs no empty-list guard.
     */
    @OnClick(R.id.activity_filter_frameRankList)
    protected void showRankList() {
        rankListPopup.showAsDropDown(activityFilterFrameRankList);
    }

    @OnClick(R.id.activity_filter_frameCate)
    protected void showSubjects() {
        // Until the subject response has filled the list, the click does nothing. The same guard
        // protects the district, school, grade and team class rows.
        if (subjects == null || subjects.size() == 0) return;
        subjectPopup.showAsDropDown(activityFilterFrameCate);
    }

    @OnClick(R.id.activity_filter_frameDistrict)
    protected void showDistrict() {
        if (districts == null || districts.size() == 0) return;
        districtPopup.showAsDropDown(activityFilterFrameDistrict);
    }

    @OnClick(R.id.activity_filter_frameSchool)
    protected void showSchools() {
        if (schools == null || schools.size() == 0) return;
        schoolPopup.showAsDropDown(activityFilterFrameSchool);
    }

    @OnClick(R.id.activity_filter_frameGrade)
    protected void showGrades() {
        if (grades == null || grades.size() == 0) return;
        gradePopup.showAsDropDown(activityFilterFrameGrade);
    }

    @OnClick(R.id.activity_filter_frameTeamClass)
    protected void showTeamClasses() {
        if (teamClasses == null || teamClasses.size() == 0) return;
        teamClassPopup.showAsDropDown(activityFilterFrameTeamClass);
    }

    @Override
    public void selectStringAt(SimpleStringPopup popup, int index) {
        // Shared by the district and grade branches to build request query maps.
        HashMap<String, Object> params;
        // Each popup is shown anchored to its own frame, so the anchor's id tells which row was
        // picked. The index maps straight into the backing list: with districts [all, A, B], index
        // 2 selects B.
        switch (popup.lastAnchor.getId()) {
            case R.id.activity_filter_frameRankList:
                selectedRankList = rankLists.get(index);
                activityFilterTvRankList.setText(selectedRankList.name);
                break;
            case R.id.activity_filter_frameCate:
                selectedSubject = subjects.get(index);
                activityFilterTvCate.setText(selectedSubject.name);
                break;
            case R.id.activity_filter_frameDistrict:
                // Picking the district already chosen is ignored, so the existing school, grade
                // and team class picks survive.
                if (selectedDistrict != null && districts.get(index).id == selectedDistrict.id)
                    break;
                // A new district invalidates everything below it. Picks are cleared, labels reset
                // to "all", and grades and team classes are nulled so their popups stay closed
                // until refetched.
                selectedSchool = null;
                selectedGrade = null;
                selectedTeamClass = null;
                grades = null;
                teamClasses = null;
                activityFilterTvSchool.setText(R.string.all);
                activityFilterTvGrade.setText(R.string.all);
                activityFilterTvTeamClass.setText(R.string.all);
                selectedDistrict = districts.get(index);
                activityFilterTvDistrict.setText(selectedDistrict.name);
                params = DefaultRequestHashMap.getHashMap();
                // An id of 0 skips the grade request and fetches schools without a district
                // filter. Any other id adds district_id to the school request.
                if (selectedDistrict.id != 0) {
                    params.put("district_id", selectedDistrict.id);
                    requestTool.doGet("http://api.example/api/grade/grades.json", DefaultRequestHashMap.getHashMap(), API_GRADE);
                }
                requestTool.doGet("http://api.example/api/schools.json", params, API_SCHOOL);
                break;
            case R.id.activity_filter_frameSchool:
                if (selectedSchool != null && schools.get(index).id == selectedSchool.id)
                    break;
                // A new school clears grade and team class the same way a new district does.
                // Grades are requested only for a school whose id is not 0.
                selectedGrade = null;
                selectedTeamClass = null;
                grades = null;
                teamClasses = null;
                activityFilterTvGrade.setText(R.string.all);
                activityFilterTvTeamClass.setText(R.string.all);
                selectedSchool = schools.get(index);
                activityFilterTvSchool.setText(selectedSchool.name);
                if (selectedSchool.id != 0)
                    requestTool.doGet("http://api.example/api/grade/grades.json", DefaultRequestHashMap.getHashMap(), API_GRADE);
                break;
            case R.id.activity_filter_frameGrade:
                if (selectedGrade != null && grades.get(index).id == selectedGrade.id) break;
                selectedTeamClass = null;
                activityFilterTvTeamClass.setText(R.string.all);
                selectedGrade = grades.get(index);
                activityFilterTvGrade.setText(selectedGrade.name);
                // Team classes need both a chosen school and a chosen grade with nonzero ids.
                // Otherwise the team class list stays null and its popup stays closed.
                if (selectedSchool == null || selectedGrade == null || selectedSchool.id == 0 || selectedGrade.id == 0)
                    break;
                params = DefaultRequestHashMap.getHashMap();
                params.put("school_id", selectedSchool.id);
                params.put("grade_id", selectedGrade.id);
                requestTool.doGet("http://api.example/api/schools/team_classes.json", params, API_TEAM_CLASS);
                break;
            case R.id.activity_filter_frameTeamClass:
                // Nothing depends on the last row, so a pick here only updates the selection and
                // its label.
                if (selectedTeamClass != null && teamClasses.get(index).id == selectedTeamClass.id)
                    break;
                selectedTeamClass = teamClasses.get(index);
                activityFilterTvTeamClass.setText(selectedTeamClass.name);
                break;
        }
    }

    @Override
    public void onResponse(LResponse response) {
        // On any non-200 status, a server error toast is shown and the matching list keeps its
        // previous value, which may still be null.
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            return;
        }
        Gson gson;
        List<String> theStrings;
        // Every branch follows the same steps: parse the body into a list, insert an "all" entry
        // with only its name set at index 0, and give the popup the names in list order. This
        // keeps popup indexes and list indexes aligned.
        switch (response.requestCode) {
            case API_DISTRICT:
                gson = new Gson();
                districts = gson.fromJson(response.body, new TypeToken<List<District>>() {
                }.getType());
                District district = new District();
                district.name = getString(R.string.all);
                districts.add(0, district);
                theStrings = new ArrayList<>();
                for (District d : districts) {
                    theStrings.add(d.name);
                }
                districtPopup.setStrings(theStrings);
                break;
            case API_SUBJECT:
                gson = new Gson();
                subjects = gson.fromJson(response.body, new TypeToken<List<Subject>>() {
                }.getType());
                Subject subject = new Subject();
                subject.name = getString(R.string.all);
                subjects.add(0, subject);
                theStrings = new ArrayList<>();
                for (Subject s : subjects) {
                    theStrings.add(s.name);
                }
                subjectPopup.setStrings(theStrings);
                break;
            case API_SCHOOL:
                gson = new Gson();
                schools = gson.fromJson(response.body, new TypeToken<List<School>>() {
                }.getType());
                School school = new School();
                school.name = getString(R.string.all);
                schools.add(0, school);
                theStrings = new ArrayList<>();
                for (School s : schools) {
                    theStrings.add(s.name);
                }
                schoolPopup.setStrings(theStrings);
                break;
            case API_GRADE:
                gson = new Gson();
                grades = gson.fromJson(response.body, new TypeToken<List<Grade>>() {
                }.getType());
                Grade grade = new Grade();
                grade.name = getString(R.string.all);
                grades.add(0, grade);
                theStrings = new ArrayList<>();
                for (Grade g : grades) {
                    theStrings.add(g.name);
                }
                gradePopup.setStrings(theStrings);
                break;
            // Requested only after selectStringAt has a school and a grade, both with nonzero ids.
            case API_TEAM_CLASS:
                gson = new Gson();
                teamClasses = gson.fromJson(response.body, new TypeToken<List<TeamClass>>() {
                }.getType());
                TeamClass teamClass = new TeamClass();
                teamClass.name = getString(R.string.all);
                teamClasses.add(0, teamClass);
                theStrings = new ArrayList<>();
                for (TeamClass tc : teamClasses) {
                    theStrings.add(tc.name);
                }
                teamClassPopup.setStrings(theStrings);
                break;
        }
    }
}
