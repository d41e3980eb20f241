package com.zalvarel.lutil.adapter;

import android.widget.BaseAdapter;

import com.zalvarel.lutil.entity.LEntity;

import java.util.List;

/**
 * Base adapter over a list of entities; a null list shows no rows.
 */
public abstract class LAdapter extends BaseAdapter {

    protected List<? extends LEntity> lEntities;

    public LAdapter(List<? extends LEntity> lEntities) {
        this.lEntities = lEntities;
    }

    /**
     * Shows the given list, for example one that grew by a page.
     */
    public void setNewData(List<? extends LEntity> lEntities) {
        this.lEntities = lEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lEntities == null ? 0 : lEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return lEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
