/*
 * Shows a recommended result list, filtered by a FilterReceiver's settings, with a footer row
 * telling whether more pages can be loaded. refreshData shows the spinner and asks for page 1;
 * getData(page) refuses to start while another request is pending, resets hasMore on page 1 and
 * sends the filter parameters. onResponse clears isLoading at once, replaces or extends the list
 * and updates the footer text. Filter broadcasts reload only when the receiver's isRank flag is
 * not set, and pull-to-refresh and the static RESULT_CHANGED flag checked in onResume also go
 * through refreshData.
 */
package com.normedex.readingphone_district.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.FilterActivity;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.ReadingActivity;
import com.normedex.readingphone_district.adapter.RecommendAdapter;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.listener.NextPageLoader;
import com.normedex.readingphone_district.receiver.FilterReceiver;
import com.normedex.readingphone_district.util.FilterParamsWrapper;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class RecommendFragment extends Fragment
        implements AdapterView.OnItemClickListener, LRequestTool.OnResponseListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the recommend call; onResponse parses only replies carrying it.
     */
    private final int API_RECOMMEND = 1;
    int currentPage;
    boolean hasMore;
    boolean isLoading;
    public static boolean RESULT_CHANGED = false;

    LRequestTool lRequestTool;
    List<Result> results;
    SwipeRefreshLayout page_recommend_srl;
    ListView page_recommend_lv;
    View rootView;
    /**
     * Footer row added once to the list; its text view shows either the load-more or the no-more
     * string.
     */
    View footView;
    RecommendAdapter adapter;
    Gson gson;

    private FilterReceiver filterReceiver;

    public RecommendFragment() {
        super();
        currentPage = 1;
        hasMore = true;//assume we have more data to load before not sure
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the built view skips inflation, a second receiver registration and a new first
        // request.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.page_recommend, container, false);
        // initView has to run before refreshData, which posts to page_recommend_srl.
        initView(rootView, inflater);
        gson = new Gson();
        lRequestTool = new LRequestTool(this);
        // Created before the first refreshData, because getData reads its filter fields.
        filterReceiver = new FilterReceiver() {
            @Override
            public void onReceived() {
                super.onReceived();
                if (page_recommend_lv != null) {
                    if (!isRank)
                        refreshData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(FilterActivity.ACTION_FILTER);
        getActivity().registerReceiver(filterReceiver, intentFilter);
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(filterReceiver);
    }

    private void initView(View rootView, LayoutInflater inflater) {
        page_recommend_lv = (ListView) rootView.findViewById(R.id.page_recommend_lv);
        page_recommend_srl = (SwipeRefreshLayout) rootView.findViewById(R.id.page_recommend_srl);
        // Inflated with the list as parent but not attached, so addFooterView can add it as an
        // extra last row.
        footView = inflater.inflate(R.layout.foot_more, page_recommend_lv, false);
        page_recommend_lv.addFooterView(footView);
        page_recommend_srl.setColorSchemeResources(R.color.colorPrimaryDark0);
        page_recommend_srl.setOnRefreshListener(this);
        page_recommend_lv.setOnItemClickListener(this);
        page_recommend_lv.setOnScrollListener(new NextPageLoader() {
            @Override
            protected void onLoadMore() {
                if (hasMore && !isLoading) {
                    // With currentPage 3 and hasMore true this requests page 4; getData drops the
                    // call if a request is already pending.
                    getData(++currentPage);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 15 results, position 15 is the footer; it and any tap before data arrives do
        // nothing.
        if (results == null || position >= results.size()) return; // the footer row
        Intent readingIntent = new Intent(getActivity(), ReadingActivity.class);
        readingIntent.putExtra("result", results.get(position));
        getActivity().startActivity(readingIntent);
    }

    @Override
    public void onResponse(LResponse response) {
        // Only the spinner waits 100 ms; isLoading is cleared straight away, so the next page can
        // be asked for as soon as this reply is handled.
        page_recommend_srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                page_recommend_srl.setRefreshing(false);
            }
        }, 100);
        isLoading = false;
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            if (currentPage > 1) currentPage--; // the failed page is asked for again on the next scroll
        } else if (response.body.startsWith("[")) {
            switch (response.requestCode) {
                case API_RECOMMEND:
                    List<Result> appendResults = gson.fromJson(response.body, new TypeToken<List<Result>>() {
                    }.getType());
                    hasMore = appendResults.size() == 15;//a full page holds 15 results
                    // Page 1 starts a fresh adapter; later pages append to results and pass the
                    // same list back to the adapter.
                    if (currentPage == 1) {
                        results = appendResults;
                        adapter = new RecommendAdapter(results);
                        page_recommend_lv.setAdapter(adapter);
                    } else {
                        results.addAll(appendResults);
                        adapter.setNewData(results);
                    }
                    // Footer text follows hasMore: a page of 15 shows the load-more text, a
                    // shorter one the no-more text.
                    if (hasMore)
                        ((TextView) footView.findViewById(R.id.foot_more_tv)).setText(R.string.load_more);
                    else
                        ((TextView) footView.findViewById(R.id.foot_more_tv)).setText(R.string.no_more);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {
        // Posted, so the spinner is turned on from the view's message queue; the request itself
        // goes out right away.
        page_recommend_srl.post(new Runnable() {
            @Override
            public void run() {
                page_recommend_srl.setRefreshing(true);
            }
        });
        getData(1);
    }

    private void getData(int page) {
        // A pending request wins: a refresh started while page 3 is loading is dropped, so
        // currentPage stays 3.
        if (isLoading) return;
        // Only a request for page 1 re-enables paging.
        if (page == 1)
            hasMore = true;
        currentPage = page;
        isLoading = true;
        HashMap<String, Object> params = FilterParamsWrapper.wrap(false,
                filterReceiver.rankList,
                filterReceiver.subject,
                filterReceiver.district,
                filterReceiver.school,
                filterReceiver.grade,
                filterReceiver.teamClass);
        // Sends page, which equals currentPage at this point.
        params.put("page", page);
        lRequestTool.doGet("http://api.reading.example/api/recommend.json", params, API_RECOMMEND);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RESULT_CHANGED) {
            // Starts the spinner here too; refreshData posts the same call again.
            page_recommend_srl.post(new Runnable() {
                @Override
                public void run() {
                    page_recommend_srl.setRefreshing(true);
                }
            });
            RESULT_CHANGED = false;
            refreshData();
        }
    }
}
