/*
 * Binds each Article in the list held by the superclass to an inflated item_article row, showing
 * its cover image, name, title and count. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, so the child views are looked up once per inflated row rather than on every
 * bind.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Article;
import com.zalvarel.lutil.adapter.LAdapter;
import com.zalvarel.lutil.entity.LEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleAdapter extends LAdapter {
    ImageLoader imageLoader;

    public ArticleAdapter(List<? extends LEntity> lEntities) {
        super(lEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The loader is fetched on the first bind rather than in the constructor and then kept for
        // every later row.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
            // Tagging the new row with its holder lets later binds of this recycled view skip the
            // findViewById lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Entries must be Article instances; any other LEntity subtype throws ClassCastException
        // here.
        Article article = (Article) lEntities.get(position);
        // img_url is appended to a fixed host prefix, so it has to be a path relative to that
        // host.
        imageLoader.displayImage("http://reading.example" + article.img_url,holder.item_article_imgCover);
        holder.item_article_tvAuthor.setText(article.name);
        holder.item_article_tvBookName.setText(article.title);
        // Concatenating with an empty string turns count into text; an int passed straight to
        // setText would be read as a string resource id.
        holder.item_article_tvCount.setText(article.count+"");
        return convertView;
    }

    /**
     * Caches the four child views of one article row together with the row itself.
     */
    public class ViewHolder {
        public final ImageView item_article_imgCover;
        public final TextView item_article_tvAuthor;
        public final TextView item_article_tvBookName;
        public final TextView item_article_tvCount;
        public final View root;

        public ViewHolder(View root) {
            item_article_imgCover = (ImageView) root.findViewById(R.id.item_article_imgCover);
            item_article_tvBookName = (TextView) root.findViewById(R.id.item_article_tvBookName);
            item_article_tvAuthor = (TextView) root.findViewById(R.id.item_article_tvAuthor);
            item_article_tvCount = (TextView) root.findViewById(R.id.item_article_tvCount);
            this.root = root;
        }
    }
}
