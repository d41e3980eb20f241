/*
 * Shows each Photo as an image tile in item_background rows and marks at most one tile as
 * selected. Callers set the public selectedIndex and refresh the adapter, and getView shows the
 * selector overlay only on the row whose position equals it.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Photo;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BackgroundAdapter extends LAdapter {

    ImageLoader imageLoader;
    /**
     * -1 matches no position, so no tile starts out selected.
     */
    public int selectedIndex=-1;

    public BackgroundAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
        imageLoader=ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder=(ViewHolder)convertView.getTag();
        Photo background=(Photo)lEntities.get(position);
        // img_url is joined to the same fixed host prefix used by the other adapters.
        imageLoader.displayImage("http://reading.example"+background.img_url,holder.item_background_img);
        // Both branches are needed because a recycled row keeps the overlay visibility from the
        // position it showed before; INVISIBLE rather than GONE keeps the overlay's space in the
        // layout.
        if(position==selectedIndex)
        {
            holder.item_background_flSelector.setVisibility(View.VISIBLE);
        }else
        {
            holder.item_background_flSelector.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        public final ImageView item_background_img;
        public final View item_background_flSelector;
        public final View root;

        public ViewHolder(View root) {
            item_background_img = (ImageView) root.findViewById(R.id.item_background_img);
            item_background_flSelector = root.findViewById(R.id.item_background_flSelector);
            this.root = root;
        }
    }
}
