/*
 * Binds a list of Result entries, held by the LAdapter base as lEntities, into rows of the
 * item_result layout for a list view. Each new row's child views are looked up once by ViewHolder
 * and stored as the row's tag, so recycled rows skip those lookups. getView fills text, the rating
 * and remote images on every bind. Images load through the shared ImageLoader from the server host
 * joined with each entity's relative path. Every optional view has its visibility set on each
 * bind, so nothing is left over from the entry a recycled row held before.
 */
package com.normedex.readingphone_district.adapter;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecommendAdapter extends LAdapter {
    /**
     * The process-wide ImageLoader instance; each displayImage call loads the given URL into the
     * given view.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and given a ViewHolder; a recycled convertView already
        // carries one as its tag, which the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The position indexes the base list directly, so every entry must be a Result or this
        // cast fails.
        Result result = (Result) lEntities.get(position);
        imageLoader.displayImage("http://reading.example" + result.article.img_url, viewHolder.item_result_imgCover);
        // Both branches are needed because a recycled row may still show the role image of the
        // entry it held before.
        if (result.reading_role != null) {
            imageLoader.displayImage("http://reading.example" + result.reading_role.stroke_url, viewHolder.item_result_imgRole);
            viewHolder.item_result_imgRole.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_result_imgRole.setVisibility(View.GONE);
        }
        viewHolder.item_result_tvBookName.setText(result.article.title);
        // 学生可能为空
        if (result.student == null) {
            viewHolder.item_result_tvSchool.setVisibility(View.GONE);
        } else {
            // District and school are joined with no separator, so district "East" and school
            // "No.1" show as "EastNo.1".
            viewHolder.item_result_tvSchool.setText(result.student.district + result.student.school);
            viewHolder.item_result_tvSchool.setVisibility(View.VISIBLE);
        }
        // Appending "" turns the int into text; TextView.setText(int) would otherwise treat the
        // number as a string resource ID.
        viewHolder.item_result_tvPraise.setText(result.praise + "");
        viewHolder.item_result_tvReadCount.setText(result.article.count + "");
        viewHolder.item_result_tvAuthor.setText(result.article.name);
        // 阅读者可能为学生，可能为老师
        viewHolder.item_result_tvReader.setText(result.student == null ? result.teacher.name : (result.student.team_class + " " + result.student.name));
        // The int rate is widened to the RatingBar's float star value.
        viewHolder.item_result_rb.setRating(result.rate);
        if (result.reading_role != null) {
            viewHolder.item_result_tvRole.setText(result.reading_role.name);
            viewHolder.item_result_tvRole.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_result_tvRole.setVisibility(View.GONE);
        }
        // These four settings are the same on every bind: the time and unchecked labels stay
        // hidden, and the praise icon and count stay shown.
        viewHolder.item_result_tvTime.setVisibility(View.GONE);
        viewHolder.item_result_imgPraise.setVisibility(View.VISIBLE);
        viewHolder.item_result_tvPraise.setVisibility(View.VISIBLE);
        viewHolder.item_result_tvUnchecked.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Holds one row's child views, found once from its root, so getView can bind without repeated
     * findViewById calls.
     */
    public class ViewHolder {
        public final TextView item_result_tvBookName, item_result_tvRole, item_result_tvPraise, item_result_tvReadCount, item_result_tvReader, item_result_tvAuthor, item_result_tvSchool, item_result_tvTime, item_result_tvUnchecked;
        public final ImageView item_result_imgRole, item_result_imgPraise;
        public final RatingBar item_result_rb;
        public final CircleImageView item_result_imgCover;
        public final View root;

        public ViewHolder(View root) {
            this.item_result_tvBookName = (TextView) root.findViewById(R.id.item_result_tvBookName);
            this.item_result_imgRole = (ImageView) root.findViewById(R.id.item_result_imgRole);
            this.item_result_imgPraise = (ImageView) root.findViewById(R.id.item_result_imgPraise);
            this.item_result_tvRole = (TextView) root.findViewById(R.id.item_result_tvRole);
            this.item_result_tvPraise = (TextView) root.findViewById(R.id.item_result_tvPraise);
            this.item_result_tvReadCount = (TextView) root.findViewById(R.id.item_result_tvReadCount);
            this.item_result_tvReader = (TextView) root.findViewById(R.id.item_result_tvReader);
            this.item_result_tvAuthor = (TextView) root.findViewById(R.id.item_result_tvAuthor);
            this.item_result_tvSchool = (TextView) root.findViewById(R.id.item_result_tvSchool);
            this.item_result_tvTime = (TextView) root.findViewById(R.id.item_result_tvTime);
            this.item_result_tvUnchecked = (TextView) root.findViewById(R.id.item_result_tvUnchecked);
            this.item_result_imgCover = (CircleImageView) root.findViewById(R.id.item_result_imgCover);
            this.item_result_rb = (RatingBar) root.findViewById(R.id.item_result_rb);
            this.root = root;
        }
    }
}
