/*
 * Lists articles in a pull-to-refresh ListView and reports a tapped article to the registered
 * OnArticleSelectListener. Loading starts when the view is first built and again on each swipe.
 * getData sends a GET through LRequestTool, and onResponse parses the JSON array into articles and
 * installs a fresh ArticleAdapter. The articles field and the adapter are built from the same
 * list, so a tapped row's position indexes articles directly.
 */
package com.normedex.readingphone_district.fragment;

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
import com.normedex.readingphone_district.adapter.ArticleAdapter;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.impl.OnArticleSelectListener;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ArticleFragment extends Fragment implements AdapterView.OnItemClickListener, LRequestTool.OnResponseListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code that tags the article fetch so onResponse can match its reply.
     */
    private final int API_ARTICLE = 1;
    ListView fragment_article_lv;
    SwipeRefreshLayout fragment_article_srl;
    View rootView;
    LRequestTool lRequestTool;
    OnArticleSelectListener onArticleSelectListener;
    Gson gson;
    List<Article> articles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and handed back when the view is created again, which skips
        // the lookups, the adapter setup and a fresh load.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_article, container, false);
        initView(rootView);
        gson = new Gson();
        lRequestTool = new LRequestTool(this);
        // The spinner goes on before the first load; onResponse turns it off whatever the outcome.
        fragment_article_srl.setRefreshing(true);
        getData();
        return rootView;
    }

    private void initView(View rootView) {
        fragment_article_lv = (ListView) rootView.findViewById(R.id.fragment_article_lv);
        fragment_article_srl = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_article_srl);
        fragment_article_srl.setColorSchemeResources(R.color.colorPrimaryDark0);
        fragment_article_srl.setOnRefreshListener(this);
        fragment_article_lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps are ignored.
        if (onArticleSelectListener != null) {
            onArticleSelectListener.onArticleSelected(this, articles.get(position));
        }
    }

    public void setOnArticleSelectListener(OnArticleSelectListener onArticleSelectListener) {
        this.onArticleSelectListener = onArticleSelectListener;
    }

    @Override
    public void onResponse(LResponse response) {
        fragment_article_srl.setRefreshing(false);
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            return;
        }
        switch (response.requestCode) {
            case API_ARTICLE:
                // A 200 reply whose body is not a JSON array is reported as a server error and
                // leaves the current list in place.
                if (!response.body.startsWith("[")) {
                    ToastUtil.serverErr(response);
                    return;
                }
                articles = gson.fromJson(response.body, new TypeToken<List<Article>>() {
                }.getType());
                fragment_article_lv.setAdapter(new ArticleAdapter(articles));
                break;
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    private void getData() {
        // A swipe has already turned the spinner on, so this only sets it for loads started in
        // code.
        if (!fragment_article_srl.isRefreshing()) fragment_article_srl.setRefreshing(true);
        HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
        // The library_id filter is sent as the string "2" on every fetch.
        params.put("library_id", "2");
        lRequestTool.doGet("http://reading.example/api/articles.json", params, API_ARTICLE);
    }
}
