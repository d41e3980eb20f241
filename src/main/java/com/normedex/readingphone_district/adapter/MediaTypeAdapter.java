/*
 * Lists MediaType names in item_dialog_type rows and marks the current choice by disabling its
 * text view. Callers change the public selectedIndex and refresh the adapter; until then the first
 * entry counts as chosen.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.MediaType;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;

import java.util.List;

public class MediaTypeAdapter extends LAdapter {

    /**
     * Starts at 0, so the first entry is marked; a value outside the list marks no row.
     */
    public int selectedIndex=0;

    public MediaTypeAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_type, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        // Entries must be MediaType instances or the cast throws ClassCastException.
        MediaType mediaType=(MediaType) lEntities.get(position);
        holder.item_dialog_tvType.setText(mediaType.name);
        // Both branches run so a recycled row that was disabled for an earlier selection is
        // enabled again; the disabled state is the only marker of the current choice.
        if(position==selectedIndex){
            holder.item_dialog_tvType.setEnabled(false);
        }else{
            holder.item_dialog_tvType.setEnabled(true);
        }

        return convertView;
    }

    public class ViewHolder {
        public final TextView item_dialog_tvType;
        public final View root;

        public ViewHolder(View root) {
            item_dialog_tvType = (TextView) root.findViewById(R.id.item_dialog_tvType);
            this.root = root;
        }
    }
}
