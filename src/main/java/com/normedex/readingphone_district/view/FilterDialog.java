/*
 * Runs a small selection flow inside one list. getAllDist loads the districts; tapping one offers
 * two choices, sort by district or sort by school, and the second choice loads that district's
 * schools for one more tap. currentStep records which list is shown and decides how onItemClick
 * and onResponse treat each event, while districts, schools and selectedDist hold the data the
 * shown rows were built from. The result goes to SortSelectedListener as sortByDist or
 * sortBySchool, and the dialog then dismisses itself. While a request is in flight, the list is
 * hidden and the progress bar is shown.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.FilterAdapter;
import com.normedex.readingphone_district.entity.District;
import com.normedex.readingphone_district.entity.School;
import com.normedex.readingphone_district.net.NetConstant;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterDialog extends Dialog implements LRequestTool.OnResponseListener, AdapterView.OnItemClickListener {

    /**
     * Request codes passed to doGet and read back from response.requestCode to tell the two
     * replies apart. They are separate from the URL strings of NetConstant.
     */
    private final int API_DISTRICT = 1;
    private final int API_SCHOOL = 2;

    ListView dialog_filter_lv;

    LRequestTool lRequestTool;

    List<District> districts;
    List<School> schools;

    /**
     * Null until the first district list arrives. The steps then go dist, method and school, in
     * that order.
     */
    Step currentStep;

    District selectedDist;

    List<String> sorts;

    SortSelectedListener sortSelectedListener;

    ProgressBar dialog_filter_pb;

    public FilterDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_filter);

        initView();

        lRequestTool = new LRequestTool(this);
    }

    public FilterDialog(Context context) {
        this(context, R.style.DefaultDialog);
    }

    /**
     * Entry point for callers once the dialog exists. The district request carries the user-id
     * parameters from DefaultRequestHashMap.
     */
    public void getAllDist() {
        dialog_filter_lv.setVisibility(View.INVISIBLE);
        dialog_filter_pb.setVisibility(View.VISIBLE);
        HashMap<String, Object> map = DefaultRequestHashMap.getHashMap();
        lRequestTool.doGet(NetConstant.API_DISTRICT, map, API_DISTRICT);
    }

    private void getSchoolsInDist(District district) {
        dialog_filter_lv.setVisibility(View.INVISIBLE);
        dialog_filter_pb.setVisibility(View.VISIBLE);
        // Unlike the district request, this map starts empty and holds only district_id.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("district_id", district.id);

        lRequestTool.doGet(NetConstant.API_SCHOOL, map, API_SCHOOL);
    }

    private void initView() {
        dialog_filter_lv = (ListView) findViewById(R.id.dialog_filter_lv);
        dialog_filter_pb = (ProgressBar) findViewById(R.id.dialog_filter_pb);
        dialog_filter_lv.setOnItemClickListener(this);
    }

    @Override
    public void onResponse(LResponse response) {
        // The school request is the only one sent while the step is method, so a 404 here means
        // the chosen district has no schools, and the dialog closes. Any other non-200 reply shows
        // the server error and puts the previous list back without changing the step.
        if (currentStep == Step.method && response.responseCode == 404) {
            ToastUtil.show(R.string.toast_dist_no_school);
            dismiss();
        } else {
            if (response.responseCode != 200) {
                ToastUtil.serverErr(response);
                dialog_filter_lv.setVisibility(View.VISIBLE);
                dialog_filter_pb.setVisibility(View.INVISIBLE);
            } else {
                List<String> stringList = new ArrayList<String>(4);
                List<School> schoolList = new ArrayList<School>();
                switch (response.requestCode) {
                    case API_DISTRICT:
                        // Only a JSON array body is parsed. A body starting with { falls through
                        // without touching the views, so the progress bar stays visible.
                        if (!response.body.startsWith("{")) {
                            Type listType = new TypeToken<List<District>>() {
                            }.getType();
                            districts = new Gson().fromJson(response.body, listType);

                            stringList = new ArrayList<String>(districts.size());

                            // Row i shows districts.get(i).name, so a tapped position indexes
                            // straight back into districts.
                            for (int i = 0; i < districts.size(); i++) {
                                stringList.add(districts.get(i).name);
                            }

                            dialog_filter_lv.setAdapter(new FilterAdapter(stringList));
                            dialog_filter_lv.setVisibility(View.VISIBLE);
                            dialog_filter_pb.setVisibility(View.INVISIBLE);
                            currentStep = Step.dist;
                        }
                        break;
                    case API_SCHOOL:
                        if (!response.body.startsWith("{")) {
                            Type listType = new TypeToken<List<School>>() {
                            }.getType();
                            schools = new Gson().fromJson(response.body, listType);

                            stringList = new ArrayList<String>(schools.size());

                            // An empty school list rebuilds the district rows and resets the step
                            // to dist. The next tap then picks a district again instead of
                            // indexing an empty schools list.
                            if (schools.size() == 0) {
                                ToastUtil.show(R.string.toast_dist_no_school);
                                // 没有学校时回到区(县)列表
                                if (districts != null) {
                                    for (int i = 0; i < districts.size(); i++) {
                                        stringList.add(districts.get(i).name);
                                    }
                                }
                                dialog_filter_lv.setAdapter(new FilterAdapter(stringList));
                                dialog_filter_lv.setVisibility(View.VISIBLE);
                                dialog_filter_pb.setVisibility(View.INVISIBLE);
                                currentStep = Step.dist;
                                break;
                            }

                            for (int i = 0; i < schools.size(); i++) {
                                stringList.add(schools.get(i).name);
                            }

                            dialog_filter_lv.setAdapter(new FilterAdapter(stringList));
                            dialog_filter_lv.setVisibility(View.VISIBLE);
                            dialog_filter_pb.setVisibility(View.INVISIBLE);
                            currentStep = Step.school;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currentStep) {
            case dist:
                // The chosen district is kept for the next step. The two option labels are built
                // once and reused on later visits.
                selectedDist = districts.get(position);
                if (sorts == null) {
                    sorts = new ArrayList<String>(2);
                    sorts.add(getContext().getString(R.string.sort_by_dist));
                    sorts.add(getContext().getString(R.string.sort_by_school));
                }
                dialog_filter_lv.setAdapter(new FilterAdapter(sorts));
                currentStep = Step.method;
                break;
            case method:
                // Row 0 is sort_by_dist and row 1 is sort_by_school, matching the order they were
                // added to sorts. Without a listener, row 0 does nothing and the dialog stays
                // open.
                if (position == 0) {
                    if (sortSelectedListener != null) {
                        sortSelectedListener.sortByDist(selectedDist);
                        dismiss();
                    }
                } else {
                    // currentStep stays method until the schools arrive, which is what lets
                    // onResponse read a 404 as a district with no schools.
                    getSchoolsInDist(selectedDist);
                }
                break;
            case school:
                if (sortSelectedListener != null) {
                    // The position maps into schools, since rows were built in the same order as
                    // the list.
                    sortSelectedListener.sortBySchool(schools.get(position));
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setSortSelectedListener(SortSelectedListener sortSelectedListener) {
        this.sortSelectedListener = sortSelectedListener;
    }

    /**
     * 内部步骤
     */
    private enum Step {
        dist, method, school
    }

    public interface SortSelectedListener {
        void sortByDist(District district);

        void sortBySchool(School school);
    }
}
