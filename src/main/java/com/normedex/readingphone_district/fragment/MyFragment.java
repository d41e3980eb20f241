/*
 * Shows the user's own result list in a swipe-to-refresh ListView, fetched 15 at a time from the
 * results endpoint. getData sends the request for currentPage, and onResponse either replaces the
 * list (page 1) or appends to it (later pages) before giving it to the adapter. The isLoading and
 * hasMore flags are shared between the scroll listener and the response callback; together they
 * keep one request in flight and stop paging after a short page. Pull-to-refresh, a reused view
 * and the static RESULT_CHANGED flag checked in onResume all restart from page 1, and tapping a
 * row opens ReadingActivity with that Result.
 */
package com.normedex.readingphone_district.fragment;

import android.content.Intent;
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
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.ReadingActivity;
import com.normedex.readingphone_district.adapter.MyAdapter;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.listener.NextPageLoader;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 个人历史记录
 */
public class MyFragment extends Fragment implements LRequestTool.OnResponseListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code passed to doGet and matched in onResponse to tell which call answered.
     */
    private final int API_RESULTS = 1;
    /**
     * Static, so any other screen can set it; the next onResume of this fragment then reloads page
     * 1.
     */
    public static boolean RESULT_CHANGED = false;
    /**
     * One-based page number sent as the "page" parameter; it is advanced before a load-more
     * request and rolled back by one if that request fails.
     */
    int currentPage;

    /**
     * Set by getData and cleared only 100 ms after a response arrives; while set, the scroll
     * listener asks for no further page.
     */
    boolean isLoading;
    /**
     * Becomes false once a page comes back with fewer than 15 results, which stops load-more
     * requests until a refresh sets it again.
     */
    boolean hasMore;
    List<Result> results;

    private MyAdapter adapter;
    Gson gson;
    ListView fragment_my_lv;
    LRequestTool lRequestTool;
    SwipeRefreshLayout fragment_my_srl;
    View rootView;

    public MyFragment() {
        super();
        currentPage = 1;
        hasMore = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view being destroyed, so it is handed back as is, but data is
        // still refetched from page 1.
        if (rootView != null) {//NO NEED TO INFLATE VIEW IF rootView already set up before
            onRefresh();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initView(rootView);
        gson = new Gson();
        lRequestTool = new LRequestTool(this);
        getData();
        return rootView;
    }

    private void getData() {
        isLoading = true;
        // Posted, so the spinner is switched on from the view's message queue rather than in the
        // middle of setting up the view.
        fragment_my_srl.post(new Runnable() {
            @Override
            public void run() {
                fragment_my_srl.setRefreshing(true);
            }
        });
        // Starts from the shared default parameters and adds only the page number.
        HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
        params.put("page", currentPage);
        lRequestTool.doGet("http://api.reading.example/api/results.json", params, API_RESULTS);
    }

    private void initView(View rootView) {
        fragment_my_lv = (ListView) rootView.findViewById(R.id.fragment_my_lv);
        fragment_my_srl = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_my_srl);
        fragment_my_srl.setColorSchemeResources(R.color.colorPrimaryDark0);
        fragment_my_srl.setOnRefreshListener(this);
        fragment_my_lv.setOnItemClickListener(this);
        // Load-more: when NextPageLoader calls onLoadMore with page 2 loaded and full, currentPage
        // becomes 3 and page 3 is requested; nothing happens while a request is pending or after a
        // short page.
        fragment_my_lv.setOnScrollListener(new NextPageLoader() {
            @Override
            protected void onLoadMore() {
                if (hasMore && !isLoading) {
                    currentPage++;
                    getData();
                }
            }
        });
    }

    @Override
    public void onResponse(LResponse response) {
        // Both hiding the spinner and clearing isLoading wait 100 ms, so a scroll event that
        // arrives while the list is updating cannot start another page request at once.
        fragment_my_srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment_my_srl.setRefreshing(false);
                isLoading = false;
            }
        }, 100);
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            if (currentPage > 1) currentPage--; // the failed page is asked for again on the next scroll
            return;
        }
        switch (response.requestCode) {
            case API_RESULTS:
                // A body that is not a JSON array is reported as a server error and the shown list
                // is left as it was.
                if (!response.body.startsWith("[")) {
                    ToastUtil.serverErr(response);
                    break;
                }
                List<Result> appendData = gson.fromJson(response.body, new TypeToken<List<Result>>() {
                }.getType());
                hasMore = appendData.size() == 15;//a full page holds 15 results
                // Page 1 replaces the list and builds a new adapter; later pages append to the
                // same list object and pass it back to the adapter.
                if (currentPage == 1) {
                    results = appendData;
                    adapter = new MyAdapter(results);
                    fragment_my_lv.setAdapter(adapter);
                } else {
                    results.addAll(appendData);
                    adapter.setNewData(results);
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes results directly, since this list has no header or footer rows.
        Result result = results.get(position);
        Intent readingIntent = new Intent(getActivity(), ReadingActivity.class);
        readingIntent.putExtra("result", result);
        getActivity().startActivity(readingIntent);
    }

    @Override
    public void onRefresh() {
        // Resetting hasMore lets paging resume after an earlier short page.
        currentPage = 1;
        hasMore = true;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 whenever the shared flag is set, and clears it.
        if (RESULT_CHANGED) {
            RESULT_CHANGED = false;
            currentPage = 1;
            getData();
        }
    }
}
