/*
 * Lists Music entries, with each row showing the name and the music style through a ViewHolder
 * stored in the row's tag. selectedIndex is read only in getView, so after it changes the list has
 * to be refreshed before the mark moves.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Music;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;

import java.util.List;

public class MusicAdapter extends LAdapter {

    /**
     * -1 while no music is picked.
     */
    public int selectedIndex = -1;

    public MusicAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
            // The holder is made once per inflated row, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The cast assumes the list given to the constructor or setNewData holds only Music
        // entries.
        Music music = (Music) lEntities.get(position);
        holder.item_music_tvName.setText(music.name);
        holder.item_music_tvStyle.setText(music.music_style);
        // The disabled state marks the selected row, as in MediaTypeAdapter.
        holder.item_music_tvName.setEnabled(position != selectedIndex);
        return convertView;
    }

    public class ViewHolder {
        public final TextView item_music_tvName;
        public final TextView item_music_tvStyle;

        public ViewHolder(View root) {
            item_music_tvName = (TextView) root.findViewById(R.id.item_music_tvName);
            item_music_tvStyle = (TextView) root.findViewById(R.id.item_music_tvStyle);
        }
    }
}
