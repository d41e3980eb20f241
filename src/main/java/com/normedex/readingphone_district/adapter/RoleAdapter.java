/*
 * Shows a list of Role entries as rows with a remote image and a name. The name at selectedIndex
 * is coloured with fab0 and every other name is gray. Both colours are read from resources on the
 * first getView and reused after that.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Role;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RoleAdapter extends LAdapter {
    /**
     * Position of the highlighted row; 0 highlights the first role until this is changed, and a
     * change shows only once the rows are redrawn.
     */
    public int selectedIndex = 0;
    int colorFab, grayText;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public RoleAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // colorFab still being 0 marks that neither colour has been loaded yet.
        if (colorFab == 0) {
            colorFab = parent.getResources().getColor(R.color.fab0);
            grayText = parent.getResources().getColor(R.color.gray_text);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Role role = (Role) lEntities.get(position);
        imageLoader.displayImage("http://reading.example" + role.file_url, viewHolder.item_role_img);
        viewHolder.item_role_tv.setText(role.name);
        // Both branches set a colour so that a recycled row does not keep the highlight of its
        // previous position.
        if (selectedIndex == position) {
            viewHolder.item_role_tv.setTextColor(colorFab);
        } else {
            viewHolder.item_role_tv.setTextColor(grayText);
        }
        return convertView;
    }

    public class ViewHolder {
        public final TextView item_role_tv;
        public final ImageView item_role_img;
        public final View root;

        public ViewHolder(View root) {
            this.item_role_img = (ImageView) root.findViewById(R.id.item_role_img);
            this.item_role_tv = (TextView) root.findViewById(R.id.item_role_tv);
            this.root = root;
        }
    }
}
