/*
 * Shows a ranked result list, filtered by the settings held in a FilterReceiver and fetched page
 * by page from the rank endpoint. getData(page) sets currentPage, builds the request from the
 * receiver's filter fields and sends it; onResponse replaces the list on page 1 and appends on
 * later pages. The receiver is registered in onCreateView and unregistered in onDestroy, and a
 * filter broadcast reloads page 1 only when its isRank flag is set. Pull-to-refresh, the static
 * RESULT_CHANGED flag checked in onResume, and scroll-driven load-more all go through getData,
 * guarded by isLoading and hasMore.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.FilterActivity;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.ReadingActivity;
import com.normedex.readingphone_district.adapter.PopularAdapter;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.listener.NextPageLoader;
import com.normedex.readingphone_district.receiver.FilterReceiver;
import com.normedex.readingphone_district.util.FilterParamsWrapper;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class PopularFragment extends Fragment
        implements AdapterView.OnItemClickListener, LRequestTool.OnResponseListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code used for the rank call and matched in onResponse.
     */
    private final int API_RANK = 1;
    /**
     * Set by getData to the page being requested, so it follows the newest request rather than the
     * newest reply.
     */
    int currentPage;
    boolean hasMore;
    boolean isLoading;

    /**
     * 注意：只要有一个设置改变，就进行刷新
     */
    public static boolean RESULT_CHANGED = false;

    LRequestTool lRequestTool;
    List<Result> results;
    SwipeRefreshLayout page_popular_srl;
    ListView page_popular_lv;
    View rootView;

    private PopularAdapter popularAdapter;
    Gson gson;

    /**
     * Holds the filter values getData reads, so it has to exist before the first request;
     * onCreateView creates it before calling getData(1).
     */
    private FilterReceiver filterReceiver;

    public PopularFragment() {
        super();
        currentPage = 1;
        hasMore = true;//assume we have more data to load before not sure
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already built is returned unchanged with no new request, keeping the current list
        // and the one receiver registration.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.page_popular, container, false);
        lRequestTool = new LRequestTool(this);
        gson = new Gson();
        // On a filter broadcast, once the list view exists and isRank is set, the list restarts
        // from page 1 with the receiver's new values.
        filterReceiver = new FilterReceiver() {
            @Override
            public void onReceived() {
                super.onReceived();
                if (page_popular_lv != null) {
                    if (isRank)
                        getData(1);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(FilterActivity.ACTION_FILTER);
        // Registered on the hosting activity; onDestroy unregisters it from getActivity() as well.
        getActivity().registerReceiver(filterReceiver, intentFilter);
        initView(rootView);
        getData(1);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(filterReceiver);
    }

    private void initView(View rootView) {
        page_popular_lv = (ListView) rootView.findViewById(R.id.page_popular_lv);
        page_popular_srl = (SwipeRefreshLayout) rootView.findViewById(R.id.page_popular_srl);
        page_popular_srl.setColorSchemeResources(R.color.colorPrimaryDark0);
        page_popular_srl.setOnRefreshListener(this);
        page_popular_lv.setOnItemClickListener(this);
        page_popular_lv.setOnScrollListener(new NextPageLoader() {
            @Override
            protected void onLoadMore() {
                if (hasMore && !isLoading) {
                    // Pre-increment: with currentPage 2, currentPage becomes 3 before page 3 is
                    // requested.
                    getData(++currentPage);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent readingIntent = new Intent(getActivity(), ReadingActivity.class);
        readingIntent.putExtra("result", results.get(position));
        getActivity().startActivity(readingIntent);
    }

    @Override
    public void onResponse(LResponse response) {
        // The spinner stops at once but isLoading stays set for another 100 ms, keeping the scroll
        // listener from asking for the next page while the list is being updated.
        page_popular_srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
            }
        }, 100);
        page_popular_srl.setRefreshing(false);
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            if (currentPage > 1) currentPage--; // the failed page is asked for again on the next scroll
            return;
        }
        switch (response.requestCode) {
            case API_RANK:
                // A non-array body is reported as a server error and the shown list is left
                // untouched.
                if (!response.body.startsWith("[")) {
                    ToastUtil.serverErr(response);
                    break;
                }
                List<Result> appendResults = gson.fromJson(response.body, new TypeToken<List<Result>>() {
                }.getType());
                hasMore = appendResults.size() == 15;//a full page holds 15 results
                // Page 1 builds a new adapter around the reply; later pages append to results and
                // hand the same list back to the adapter.
                if (currentPage == 1) {
                    results = appendResults;
                    popularAdapter = new PopularAdapter(results);
                    page_popular_lv.setAdapter(popularAdapter);
                } else {
                    results.addAll(appendResults);
                    popularAdapter.setNewData(results);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables paging after a short page; getData(1) resets currentPage itself.
        hasMore = true;
        getData(1);
    }

    private void getData(int page) {
        currentPage = page;
        isLoading = true;
        // The first argument is true here and false in the recommend list; the receiver's six
        // filter fields are passed as they currently stand.
        HashMap<String, Object> params = FilterParamsWrapper.wrap(true,
                filterReceiver.rankList,
                filterReceiver.subject,
                filterReceiver.district,
                filterReceiver.school,
                filterReceiver.grade,
                filterReceiver.teamClass);
        params.put("page", currentPage);
        lRequestTool.doGet("http://api.reading.example/api/rank.json", params, API_RANK);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RESULT_CHANGED) {
            // The spinner is started only when the layout has been found; the reload below runs
            // either way.
            if (page_popular_srl != null)
                page_popular_srl.post(new Runnable() {
                    @Override
                    public void run() {
                        page_popular_srl.setRefreshing(true);
                    }
                });
            RESULT_CHANGED = false;
            onRefresh();
        }
    }
}
