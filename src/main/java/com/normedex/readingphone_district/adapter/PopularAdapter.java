/*
 * Ranks Result entries in item_popular rows, with list position as the rank. Rows 0 to 2 get a
 * colored background, a gold, silver or copper crown image and white text; every later row shows
 * its number over the theme's selectable background with default text colors. Since rows are
 * recycled, the else branch restores each property the top-three branch changes. Every row also
 * shows the rating, article title, praise count and a reader line that depends on whether the
 * result has a student.
 */
package com.normedex.readingphone_district.adapter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Result;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;

import java.util.List;

public class PopularAdapter extends LAdapter {
    /**
     * Color ints resolved on the first bind; 0 means not loaded yet.
     */
    int grayText = 0;
    int normalText = 0;

    public PopularAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colors are read through the parent's context because the adapter keeps no context of its
        // own.
        if (grayText == 0) {
            grayText = parent.getContext().getResources().getColor(R.color.gray_text);
            normalText = parent.getContext().getResources().getColor(R.color.text_default);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popular, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Entries must be Result objects, each with a non-null article.
        Result result = (Result) lEntities.get(position);
        //设置背景和图标色彩
        if (position == 0) {
            // Example: position 1 gets popular_2nd with icon_silver, while position 3 matches none
            // of these and takes the else branch below.
            holder.root.setBackgroundResource(R.color.popular_1st);
            holder.item_popular_imgCrown.setImageResource(R.mipmap.icon_gold);
        } else if (position == 1) {
            holder.root.setBackgroundResource(R.color.popular_2nd);
            holder.item_popular_imgCrown.setImageResource(R.mipmap.icon_silver);
        } else if (position == 2) {
            holder.root.setBackgroundResource(R.color.popular_3rd);
            holder.item_popular_imgCrown.setImageResource(R.mipmap.icon_copper);

        }
        //设置各个view的显示和色彩
        if (position < 3) {
            //排名前三的item
            holder.item_popular_imgCrown.setVisibility(View.VISIBLE);
            // Top-three rows use white text and tint the praise icon white, and the crown takes
            // the place of the rank number.
            holder.item_popular_tvSchool.setTextColor(Color.WHITE);
            holder.item_popular_tvBookName.setTextColor(Color.WHITE);
            holder.item_popular_tvCount.setTextColor(Color.WHITE);
            holder.item_popular_tvReader.setTextColor(Color.WHITE);
            holder.item_popular_tvRank.setVisibility(View.GONE);
            holder.item_popular_imgPraise.setColorFilter(Color.WHITE);
        } else {
            //获取selectableItemBackground属性的真实值
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            // Resolves the theme's selectableItemBackground attribute to a Drawable; the
            // TypedArray is recycled right after reading, as the API requires.
            TypedArray ta = parent.getContext().obtainStyledAttributes(attrs);
            Drawable selectableBg = ta.getDrawable(0);
            ta.recycle();
            //设置背景
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground needs API 16 (JELLY_BEAN); older versions get a plain transparent
                // background instead of the theme drawable.
                holder.root.setBackground(selectableBg);
            } else {
                holder.root.setBackgroundColor(Color.TRANSPARENT);
            }

            //恢复item设置
            holder.item_popular_imgCrown.setVisibility(View.GONE);
            // Restores the colors and visibilities the top-three branch changed, so a row recycled
            // from positions 0 to 2 does not keep its crown or white text.
            holder.item_popular_tvSchool.setTextColor(grayText);
            holder.item_popular_tvBookName.setTextColor(normalText);
            holder.item_popular_tvCount.setTextColor(normalText);
            holder.item_popular_tvReader.setTextColor(normalText);
            holder.item_popular_tvRank.setVisibility(View.VISIBLE);
            // Removes the white tint set on top-three rows.
            holder.item_popular_imgPraise.clearColorFilter();
        }

        // Rank is one-based: position 0 shows 1, position 3 shows 4; the text is set even when the
        // view is hidden.
        holder.item_popular_tvRank.setText((position + 1) + "");
        holder.item_popular_rb.setRating(result.rate);
        holder.item_popular_tvBookName.setText(result.article.title);
        // Concatenation turns praise into text, since an int passed to setText would be read as a
        // resource id.
        holder.item_popular_tvCount.setText(result.praise + "");

        // Teacher results show the teacher's name as reader and hide the school line.
        if (result.student == null) {
            holder.item_popular_tvReader.setText(result.teacher.name);
            holder.item_popular_tvReader.setText(result.teacher.name);
            holder.item_popular_tvSchool.setVisibility(View.GONE);
        } else {
            // Made visible again because a recycled row may have hidden it for a teacher result.
            holder.item_popular_tvSchool.setVisibility(View.VISIBLE);
            holder.item_popular_tvSchool.setText( result.student.district +result.student.school);
            holder.item_popular_tvReader.setText( result.student.school+result.student.team_class + " " + result.student.name);
            // The reader line ends up as team_class joined directly to name, for example class "2"
            // and name "Reader" give "2Reader".
            holder.item_popular_tvReader.setText(result.student.team_class + result.student.name);
        }
        return convertView;
    }


    /**
     * item_popular_imgPraise is private yet still reachable from getView, because an enclosing
     * class may use the private members of its nested classes.
     */
    public class ViewHolder {
        public final ImageView item_popular_imgCrown;
        public final TextView item_popular_tvRank;
        public final TextView item_popular_tvBookName;
        public final TextView item_popular_tvSchool;
        public final TextView item_popular_tvReader;
        public final RatingBar item_popular_rb;
        public final TextView item_popular_tvCount;
        private final ImageView item_popular_imgPraise;
        public final View root;


        public ViewHolder(View root) {
            item_popular_imgCrown = (ImageView) root.findViewById(R.id.item_popular_imgCrown);
            item_popular_tvRank = (TextView) root.findViewById(R.id.item_popular_tvRank);
            item_popular_tvBookName = (TextView) root.findViewById(R.id.item_popular_tvBookName);
            item_popular_tvSchool = (TextView) root.findViewById(R.id.item_popular_tvSchool);
            item_popular_tvReader = (TextView) root.findViewById(R.id.item_popular_tvReader);
            item_popular_rb = (RatingBar) root.findViewById(R.id.item_popular_rb);
            item_popular_tvCount = (TextView) root.findViewById(R.id.item_popular_tvCount);
            item_popular_imgPraise = (ImageView) root.findViewById(R.id.item_popular_imgPraise);
            this.root = root;
        }
    }

}
