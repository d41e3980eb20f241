package com.normedex.readingphone_district.listener;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list shows its last row.
 */
public abstract class NextPageLoader implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
            onLoadMore();
    }

    protected abstract void onLoadMore();
}
