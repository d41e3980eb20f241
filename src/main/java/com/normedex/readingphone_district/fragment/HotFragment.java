/*
 * Shows a reading feed: a header with an auto-advancing banner pager of featured articles and a
 * row of grade tabs, above a paged, pull-to-refresh list of articles for the selected grade.
 * Loading starts in onCreateView, which sends the banner and grade requests. Every reply comes
 * back through onResponse, keyed by request code. The grade reply builds the tabs and selects one,
 * which in turn requests page 1 of that grade's articles. Scrolling to the end asks for the next
 * page, and onResponse replaces or appends the list depending on currentPage. A background thread
 * sleeps three seconds between banner steps and posts each page change back through the Handler;
 * onPause stops it and onResume starts a fresh one.
 */
package com.normedex.readingphone_district.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.DetailActivity;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.BannerPagerAdapter;
import com.normedex.readingphone_district.adapter.HotAdapter;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Grade;
import com.normedex.readingphone_district.impl.OnArticleSelectListener;
import com.normedex.readingphone_district.listener.NextPageLoader;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for network replies, banner paging, article taps, handler
 * messages and pull-to-refresh, and is also the Runnable run by the banner thread.
 */
public class HotFragment extends Fragment implements LRequestTool.OnResponseListener,
        ViewPager.OnPageChangeListener, OnArticleSelectListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, Runnable {

    /*网络请求常量*/
    private final int API_BANNER = 1;
    /**
     * onResponse tells the three request kinds apart only by these values, so they must stay
     * distinct.
     */
    private final int API_GRADE = 2;
    private final int API_ARTICLE = 3;

    /*View常量*/
    private final int PAGE_CHANGE = 1;

    ViewGroup rootView;
    ViewPager head_hot_pager;
    TextView head_hot_tvBookName;
    TextView head_hot_tvAuthor;
    LinearLayout head_hot_linearIndicator;
    TextView head_hot_tvReadCount;
    LinearLayout head_hot_linearGrade;
    ListView page_hot_lv;
    SwipeRefreshLayout page_hot_srl;

    /*Helper*/
    LRequestTool lRequestTool;
    Gson gson;
    ProgressDialog loadingDialog;
    /**
     * Built with this as its callback, so messages posted by the banner thread run handleMessage
     * on the thread that called onCreateView.
     */
    Handler handler;

    /*变量*/
    List<Grade> grades;
    /**
     * articles, grades and bannerArticles stay null until their first successful reply; onResponse
     * checks the other two for non-null to decide when to close the loading dialog.
     */
    List<Article> articles;
    List<Article> bannerArticles;
    View headerView;
    private HotAdapter hotAdapter;
    /**
     * Marks the one banner thread allowed to keep running; run() leaves its loop once this field
     * no longer refers to it, which is how setting it to null in onPause stops rotation.
     */
    volatile Thread bannerThread;
    /**
     * Set true by run() and false by onPause; volatile because the banner thread reads it while
     * the UI thread writes it.
     */
    volatile boolean bannerChanging;
    /**
     * 1-based page of the article list, incremented before a next-page request and set back to 1
     * whenever a grade is selected.
     */
    int currentPage = 1;
    /**
     * Cleared once a page comes back with fewer than 15 articles, which stops onLoadMore from
     * asking for more.
     */
    boolean hasMore = true;
    /**
     * Kept so that a refresh, which rebuilds the tabs, selects the same grade again.
     */
    int currentGradeIndex;
    /**
     * Next-page requests reuse this id, so scrolling keeps loading the grade last requested.
     */
    private int currentGradeId;
    /**
     * True from an article request until 100 ms after the next reply of any kind, so only one page
     * load is in flight at a time.
     */
    boolean isLoading;

    public HotFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view skips the dialog and the initial requests when the view is
        // created again.
        if (rootView != null)
            return rootView;
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.loading));
        rootView = (ViewGroup) inflater.inflate(R.layout.page_hot, container, false);
        initView(rootView);
        headerView = inflater.inflate(R.layout.head_hot, page_hot_lv, false);
        // Must follow initView, because initViewInHead adds headerView to page_hot_lv, which
        // initView looks up.
        initViewInHead(headerView);
        lRequestTool = new LRequestTool(this);
        gson = new Gson();
        handler = new Handler(this);
        loadingDialog.show();
        // Needs lRequestTool and all views from above; the dialog shown just before is closed from
        // onResponse.
        initData();
        return rootView;
    }

    private void initData() {
        // Run through post so the spinner is switched on from the layout's message queue rather
        // than during view creation.
        page_hot_srl.post(new Runnable() {
            @Override
            public void run() {
                page_hot_srl.setRefreshing(true);
            }
        });
        // Paging is reset here, but no article request goes out yet; that comes from selectGrade
        // once the grade list arrives.
        currentPage = 1;
        hasMore = true;
        // Banner and grade requests go out together and may answer in either order.
        lRequestTool.doGet("http://reading.example/api/banners.json",
                DefaultRequestHashMap.getHashMap(),
                API_BANNER);

        lRequestTool.doGet("http://reading.example/api/grade.json",
                DefaultRequestHashMap.getHashMap(),
                API_GRADE);
    }

    private void initView(View rootView) {
        page_hot_lv = (ListView) rootView.findViewById(R.id.page_hot_lv);
        page_hot_srl = (SwipeRefreshLayout) rootView.findViewById(R.id.page_hot_srl);
        page_hot_srl.setColorSchemeResources(R.color.colorPrimaryDark0);
        page_hot_srl.setOnRefreshListener(this);
        page_hot_lv.setOnScrollListener(new NextPageLoader() {
            @Override
            protected void onLoadMore() {
                // The guard keeps one page request in flight and stops after a short page; on
                // failure onResponse lowers currentPage again, e.g. page 3 failing puts it back to
                // 2.
                if (hasMore && !isLoading) {
                    currentPage++;
                    getArticleByGrade(currentGradeId);
                }
            }
        });
    }

    private void initViewInHead(View rootView) {
        head_hot_pager = (ViewPager) rootView.findViewById(R.id.head_hot_pager);
        head_hot_tvBookName = (TextView) rootView.findViewById(R.id.head_hot_tvBookName);
        head_hot_tvAuthor = (TextView) rootView.findViewById(R.id.head_hot_tvAuthor);
        head_hot_tvReadCount = (TextView) rootView.findViewById(R.id.head_hot_tvReadCount);
        head_hot_linearIndicator = (LinearLayout) rootView.findViewById(R.id.head_hot_linearIndicator);
        head_hot_linearGrade = (LinearLayout) rootView.findViewById(R.id.head_hot_linearGrade);
        head_hot_pager.addOnPageChangeListener(this);
        page_hot_lv.addHeaderView(headerView);

        // While a finger drags across the banner, pull-to-refresh is switched off so the gesture
        // cannot start a refresh; it is switched back on when the finger lifts.
        head_hot_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    page_hot_srl.setEnabled(false);
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    page_hot_srl.setEnabled(true);
                // Returning false leaves the touch to the pager itself, so paging still works.
                return false;
            }
        });
    }

    @Override
    public void onResponse(LResponse lResponse) {
        // Any reply, success or failure, clears the spinner and isLoading 100 ms later on the UI
        // thread.
        page_hot_srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                page_hot_srl.setRefreshing(false);
                isLoading = false;
            }
        }, 100);
        // A non-200 reply of any kind shows an error and closes the dialog straight away, whatever
        // else is still pending.
        if (lResponse.responseCode != 200) {
            ToastUtil.serverErr(lResponse);
            if (lResponse.requestCode == API_ARTICLE && currentPage > 1)
                currentPage--; // the failed page is asked for again on the next scroll
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            return;
        }

        switch (lResponse.requestCode) {
            case API_ARTICLE:
                List<Article> appendData = gson.fromJson(lResponse.body, new TypeToken<List<Article>>() {
                }.getType());
                // A full page holds 15 articles, so 15 means more may follow while 9, or an empty
                // list, marks the last page.
                hasMore = appendData.size() == 15;
                // Page 1 (first load, refresh or grade change) replaces the list and adapter;
                // later pages append to the same list and adapter.
                if (currentPage == 1) {
                    articles = appendData;
                    hotAdapter = new HotAdapter(articles);
                    hotAdapter.setOnArticleSelectListener(this);
                    page_hot_lv.setAdapter(hotAdapter);
                } else {
                    articles.addAll(appendData);
                    hotAdapter.setNewData(articles);
                }
                // The dialog closes only after banners, grades and articles have all arrived, or
                // at once when a request fails.
                // Whichever arrives last schedules the dismissal, and the isShowing check covers
                // more than one being scheduled.
                if (grades != null && bannerArticles != null)
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }, 400);
                break;
            case API_GRADE:
                // A body starting with a brace is an object rather than the expected array, so it
                // is reported as an error and not parsed.
                if (lResponse.body.startsWith("{")) {
                    ToastUtil.serverErr(lResponse);
                    break;
                }
                grades = gson.fromJson(lResponse.body, new TypeToken<List<Grade>>() {
                }.getType());
                // Builds the tabs and, through selectGrade, requests page 1 of the selected grade.
                initGradeWithData();
                if (bannerArticles != null && articles != null)
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }, 400);
                break;
            case API_BANNER:
                if (lResponse.body.startsWith("{")) {
                    ToastUtil.serverErr(lResponse);
                    break;
                }
                bannerArticles = gson.fromJson(lResponse.body, new TypeToken<List<Article>>() {
                }.getType());
                // Builds the pager and dots and starts the rotation thread.
                initBannerWithData();
                if (grades != null && articles != null)
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }, 400);
                break;
        }

    }

    private void initGradeWithData() {
        if (grades == null || grades.size() == 0)
            return;
        // Cleared first so a refresh replaces the tabs rather than adding a second set.
        head_hot_linearGrade.removeAllViews();
        for (int i = 0; i < grades.size(); i++) {
            View itemGrade = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_grade, head_hot_linearGrade, false);
            // Each tab's listener holds its own position in grades, which it passes to
            // selectGrade.
            itemGrade.setOnClickListener(new OnGradeClickListener(i));

            TextView item_grade_tvName = (TextView) itemGrade.findViewById(R.id.item_grade_tvName);
            item_grade_tvName.setText(grades.get(i).name);
            head_hot_linearGrade.addView(itemGrade);
        }
        // Reselects the previous tab, which also sends the page-1 article request.
        selectGrade(currentGradeIndex);
    }

    private void selectGrade(int i) {
        currentGradeIndex = i;
        // An index at or past the tab count has no tab, so nothing is loaded, although
        // currentGradeIndex is still updated.
        if (head_hot_linearGrade.getChildCount() <= i)
            return;
        // Page 1 makes the reply replace the list rather than append to it.
        currentPage = 1;
        getArticleByGrade(grades.get(i).id);
        // The selected tab is marked by disabling its indicator view; every other tab's indicator
        // is enabled.
        for (int index = 0; index < head_hot_linearGrade.getChildCount(); index++) {
            View childAt = head_hot_linearGrade.getChildAt(index);
            if (index == i)
                childAt.findViewById(R.id.item_grade_viewIndicator).setEnabled(false);
            else
                childAt.findViewById(R.id.item_grade_viewIndicator).setEnabled(true);
        }
    }

    private void initBannerWithData() {
        if (bannerArticles == null || bannerArticles.size() == 0)
            return;

        // Cleared so a refresh does not add a second set of dots.
        head_hot_linearIndicator.removeAllViews();
        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), bannerArticles);
        adapter.setOnArticleSelectListener(this);
        head_hot_pager.setAdapter(adapter);
        for (int i = 0; i < bannerArticles.size(); i++) {
            View dot = LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_dot_indicator, head_hot_linearIndicator, false);
            head_hot_linearIndicator.addView(dot);
            // The first dot starts disabled, matching page 0 of the new adapter.
            if (i == 0) dot.setEnabled(false);
        }

        // The header text starts on the first banner; onPageSelected updates it as pages change.
        head_hot_tvBookName.setText(bannerArticles.get(0).title);
        head_hot_tvAuthor.setText(bannerArticles.get(0).name);
        head_hot_tvReadCount.setText(String.format("%d", bannerArticles.get(0).count));

        // A thread is started when none exists or the last one has ended; one still running is
        // kept, since the first branch leaves a live thread and the second then skips.
        if (bannerThread == null) {
            bannerThread = new Thread(this);
            bannerThread.start();
        }

        if (!bannerThread.isAlive()) {
            // a finished thread cannot be started again
            bannerThread = new Thread(this);
            bannerThread.start();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the title, author and count to the selected banner and disables only that
        // banner's dot.
        head_hot_tvBookName.setText(bannerArticles.get(position).title);
        head_hot_tvAuthor.setText(bannerArticles.get(position).name);
        head_hot_tvReadCount.setText(String.format("%d", bannerArticles.get(position).count));
        for (int i = 0; i < head_hot_linearIndicator.getChildCount(); i++) {
            View dot = head_hot_linearIndicator.getChildAt(i);
            if (i == position) dot.setEnabled(false);
            else dot.setEnabled(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Every article request goes through here, so currentGradeId and isLoading are always set
     * together with it; callers set currentPage first.
     */
    private void getArticleByGrade(int id) {
        currentGradeId = id;
        isLoading = true;
        HashMap<String, Object> hashMap = DefaultRequestHashMap.getHashMap();
        hashMap.put("grade_id", currentGradeId);
        hashMap.put("library_id", "1");
        hashMap.put("page", currentPage);
        lRequestTool.doGet("http://reading.example/api/articles.json", hashMap, API_ARTICLE);
    }

    @Override
    public void onArticleSelected(Object sender, Article article) {
        Intent intent = new Intent(this.getActivity(), DetailActivity.class);
        intent.putExtra("article", article);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PAGE_CHANGE:
                // Skips the page change once the fragment is detached.
                if (!isDetached())
                    head_hot_pager.setCurrentItem(msg.arg1, true);
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well, which does nothing
        // by default.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both ends the loop in run() after its current sleep.
        bannerChanging = false;
        bannerThread = null;
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No rotation before the banners load or with fewer than two of them.
        if (bannerArticles == null || bannerArticles.size() < 2)
            return;
        // Replacing the reference makes any older thread that is still sleeping exit on its
        // identity check.
        bannerThread = new Thread(this);
        bannerThread.start();
    }

    @Override
    public void run() {
        bannerChanging = true;
        // A thread that is no longer bannerThread (paused, then another one started) stops too.
        while (bannerChanging && bannerThread == Thread.currentThread() && bannerArticles.size() >= 2) {
            // The page is noted before sleeping; if the user moves the pager during the wait, no
            // automatic step is sent for that round.
            int currentIndex = head_hot_pager.getCurrentItem();
            int targetIndex = currentIndex + 1;
            // Wraps from the last banner to the first, e.g. with 4 banners index 3 goes to 0.
            if (targetIndex == bannerArticles.size())
                targetIndex = 0;
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked again after the sleep so a paused or replaced thread sends no late step.
            if (!bannerChanging || bannerThread != Thread.currentThread())
                break;
            if (currentIndex == head_hot_pager.getCurrentItem()) {
                // The page change goes through the handler so the pager is moved on the handler's
                // thread, not on this one.
                Message msg = handler.obtainMessage();
                msg.what = PAGE_CHANGE;
                msg.arg1 = targetIndex;
                handler.sendMessage(msg);
            }
        }
    }

    private class OnGradeClickListener implements View.OnClickListener {
        int index;

        public OnGradeClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            selectGrade(index);
        }
    }
}
