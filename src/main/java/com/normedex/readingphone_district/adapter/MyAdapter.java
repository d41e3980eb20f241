/*
 * Renders each Result as an item_result row: the article's cover and title, the reader, the
 * creation time, the reading role with its image, and either a star rating or the tvUnchecked
 * label when rate is 0. The reader part depends on whether the result has a student: with one it
 * shows district and school plus class and name, without one it shows the teacher's name and hides
 * the school line. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Result;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyAdapter extends LAdapter {
    ImageLoader imageLoader;
    Gson gson;
    public MyAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
        // The ImageLoader singleton is fetched once per adapter and shared by every row bind.
        imageLoader=ImageLoader.getInstance();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
            // The holder is stored in the tag so recycled rows skip the thirteen view lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        // Entries must be Result objects with non-null article and reading_role, and a teacher
        // whenever student is null, or the binds below throw NullPointerException.
        Result result=(Result) lEntities.get(position);
        ViewHolder viewHolder=(ViewHolder)convertView.getTag();
        //设置是否评星
        if(result.rate==0){
            viewHolder.item_result_rb.setVisibility(View.GONE);
            viewHolder.item_result_tvUnchecked.setVisibility(View.VISIBLE);
        }else{
            viewHolder.item_result_rb.setVisibility(View.VISIBLE);
            viewHolder.item_result_tvUnchecked.setVisibility(View.GONE);
        }
        //封面图的设置
        imageLoader.displayImage("http://reading.example"+result.article.img_url,viewHolder.item_result_imgCover);
        //标题的设置
        viewHolder.item_result_tvBookName.setText(result.article.title);
        //如果不是学生
        if(result.student == null) {
            // GONE collapses the school line's space, leaving the teacher's name as the only
            // reader text.
            viewHolder.item_result_tvSchool.setVisibility(View.GONE);
            viewHolder.item_result_tvReader.setText(result.teacher.name);
        }else {
            // Made visible again because a recycled row may have hidden it for a teacher result.
            viewHolder.item_result_tvSchool.setVisibility(View.VISIBLE);
            viewHolder.item_result_tvSchool.setText(result.student.district+result.student.school);
            // Class and name are separated by one space, for example class "2" and name "Reader"
            // give "2 Reader".
            viewHolder.item_result_tvReader.setText(result.student.team_class+" "+result.student.name);
        }
        viewHolder.item_result_tvTime.setText(result.created_at+"");
        //设置是否显示星星
        if(result.rate==0){
            viewHolder.item_result_rb.setVisibility(View.GONE);
            viewHolder.item_result_tvUnchecked.setVisibility(View.VISIBLE);
        }else{
            viewHolder.item_result_rb.setVisibility(View.VISIBLE);
            viewHolder.item_result_tvUnchecked.setVisibility(View.GONE);
            // The bar only gets a value when rate is non-zero; at 0 it is hidden and tvUnchecked
            // is shown in its place.
            viewHolder.item_result_rb.setRating(result.rate);
        }
        //设置角色
        imageLoader.displayImage("http://reading.example" + result.reading_role.stroke_url, viewHolder.item_result_imgRole);
        // The role's name sits next to its stroke_url image loaded just above.
        viewHolder.item_result_tvRole.setText(result.reading_role.name);
        viewHolder.item_result_tvTime.setText(result.created_at);

        return convertView;
    }

    /**
     * Caches the result row's views, looked up once per inflated row.
     */
    public class ViewHolder {
        public final CircleImageView item_result_imgCover;
        public final TextView item_result_tvBookName;
        public final TextView item_result_tvAuthor;
        public final TextView item_result_tvSchool;
        public final TextView item_result_tvReader;
        public final TextView item_result_tvUnchecked;
        public final RatingBar item_result_rb;
        public final ImageView item_result_imgRole;
        public final TextView item_result_tvRole;
        public final TextView item_result_tvTime;
        public final ImageView item_result_imgPraise;
        public final TextView item_result_tvPraise;
        public final TextView item_result_tvReadCount;
        public final View root;

        public ViewHolder(View root) {
            item_result_imgCover = (CircleImageView)root.findViewById(R.id.item_result_imgCover);
            item_result_tvBookName = (TextView) root.findViewById(R.id.item_result_tvBookName);
            item_result_tvAuthor = (TextView) root.findViewById(R.id.item_result_tvAuthor);
            item_result_tvSchool = (TextView) root.findViewById(R.id.item_result_tvSchool);
            item_result_tvReader = (TextView) root.findViewById(R.id.item_result_tvReader);
            item_result_tvUnchecked = (TextView) root.findViewById(R.id.item_result_tvUnchecked);
            item_result_rb = (RatingBar) root.findViewById(R.id.item_result_rb);
            item_result_imgRole = (ImageView) root.findViewById(R.id.item_result_imgRole);
            item_result_tvRole = (TextView) root.findViewById(R.id.item_result_tvRole);
            item_result_tvTime = (TextView) root.findViewById(R.id.item_result_tvTime);
            item_result_imgPraise = (ImageView) root.findViewById(R.id.item_result_imgPraise);
            item_result_tvPraise = (TextView) root.findViewById(R.id.item_result_tvPraise);
            item_result_tvReadCount = (TextView) root.findViewById(R.id.item_result_tvReadCount);
            this.root = root;
        }
    }
}
