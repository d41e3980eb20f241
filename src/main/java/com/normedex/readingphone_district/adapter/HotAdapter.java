/*
 * Lays out a list of Articles two per row: wrapArticles packs consecutive articles into
 * ArticleBundle pairs, and getView fills the first slot from article0 and the second from
 * article1, hiding the second slot when the bundle holds only one article. Taps on either slot
 * report that slot's article through OnArticleSelectListener. setNewData rebuilds the pairs and
 * then notifies the list so it redraws every row.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.impl.OnArticleSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter {

    /**
     * Null until setOnArticleSelectListener is called; taps are ignored while it is null.
     */
    OnArticleSelectListener onArticleSelectListener;
    /**
     * Paired articles; its size is the row count, half the article count rounded up.
     */
    List<ArticleBundle> articleBundles;
    ImageLoader imageLoader;


    public HotAdapter(List<Article> articles) {
        super();
        imageLoader=ImageLoader.getInstance();
        wrapArticles(articles);
    }
    /**
     * Replaces all pairs with ones built from the new list; notifyDataSetChanged must come after
     * the rebuild so the list re-reads getCount and getView against the new bundles.
     */
    public void setNewData(List<Article> articles){
        wrapArticles(articles);
        notifyDataSetChanged();
    }

    /**
     * Example: five articles A to E give bundles (A,B), (C,D) and (E,null), so three rows; an
     * empty list gives no bundles and no rows.
     */
    private void wrapArticles(List<Article>articles){
        articleBundles=new ArrayList<>();
        for(int i=0;i<articles.size();i++){
            ArticleBundle ab=new ArticleBundle();
            ab.article0=articles.get(i);
            // The pre-increment consumes a second index inside the body, so with the loop's own
            // i++ each pass moves two articles forward; with an odd count the last bundle keeps
            // article1 null.
            if(++i<articles.size()){
                ab.article1=articles.get(i);
            }
            articleBundles.add(ab);
        }
    }

    @Override
    public int getCount() {
        return articleBundles.size();
    }

    @Override
    public Object getItem(int position) {
        return articleBundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions and carry no article identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ArticleBundle ab=articleBundles.get(position);
        Article a0=ab.article0;
        Article a1=ab.article1;
        ViewHolder holder = (ViewHolder) convertView.getTag();
        imageLoader.displayImage("http://reading.example"+a0.img_url,holder.item_hot_img0);
        // A fresh listener is set on every bind so a recycled row reports the article it now
        // shows, not the one bound to it earlier.
        holder.item_hot_lnArticle0.setOnClickListener(new LinearArticleClickListener(a0));
        holder.item_hot_tvAuthor0.setText(a0.name);
        holder.item_hot_tvBookName0.setText(a0.title);
        // %d needs count to be an integer type; any other type throws
        // IllegalFormatConversionException.
        holder.item_hot_tvCount0.setText(String.format("%d",a0.count));
        if(a1!=null){
            // Reset to VISIBLE because a recycled row may have had its second slot hidden by an
            // odd last bundle.
            holder.item_hot_lnArticle1.setVisibility(View.VISIBLE);
            imageLoader.displayImage("http://reading.example"+a1.img_url,holder.item_hot_img1);
            holder.item_hot_lnArticle1.setOnClickListener(new LinearArticleClickListener(a1));
            holder.item_hot_tvAuthor1.setText(a1.name);
            holder.item_hot_tvBookName1.setText(a1.title);
            holder.item_hot_tvCount1.setText(String.format("%d",a1.count));
        }else{
            // INVISIBLE rather than GONE keeps the empty second slot's space in the row.
            holder.item_hot_lnArticle1.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds both slots' views; names ending in 0 belong to article0 and those ending in 1 to
     * article1.
     */
    public class ViewHolder {
        public final ImageView item_hot_img0;
        public final TextView item_hot_tvBookName0;
        public final TextView item_hot_tvAuthor0;
        public final TextView item_hot_tvCount0;
        public final LinearLayout item_hot_lnArticle0;
        public final ImageView item_hot_img1;
        public final TextView item_hot_tvBookName1;
        public final TextView item_hot_tvAuthor1;
        public final TextView item_hot_tvCount1;
        public final LinearLayout item_hot_lnArticle1;
        public final View root;

        public ViewHolder(View root) {
            item_hot_img0 = (ImageView) root.findViewById(R.id.item_hot_img0);
            item_hot_tvBookName0 = (TextView) root.findViewById(R.id.item_hot_tvBookName0);
            item_hot_tvAuthor0 = (TextView) root.findViewById(R.id.item_hot_tvAuthor0);
            item_hot_tvCount0 = (TextView) root.findViewById(R.id.item_hot_tvCount0);
            item_hot_lnArticle0 = (LinearLayout) root.findViewById(R.id.item_hot_lnArticle0);
            item_hot_img1 = (ImageView) root.findViewById(R.id.item_hot_img1);
            item_hot_tvBookName1 = (TextView) root.findViewById(R.id.item_hot_tvBookName1);
            item_hot_tvAuthor1 = (TextView) root.findViewById(R.id.item_hot_tvAuthor1);
            item_hot_tvCount1 = (TextView) root.findViewById(R.id.item_hot_tvCount1);
            item_hot_lnArticle1 = (LinearLayout) root.findViewById(R.id.item_hot_lnArticle1);
            this.root = root;
        }
    }

    //点击监听器
    private  class LinearArticleClickListener implements View.OnClickListener{
        Article article;
        public LinearArticleClickListener (Article article)
        {
            this.article=article;
        }

        @Override
        public void onClick(View v) {
            if(onArticleSelectListener!=null){
                // Passes the listener object as the source and the article captured when the row
                // was bound.
                onArticleSelectListener.onArticleSelected(this,article);
            }
        }
    }

    //捆绑实体类，结构体
    private class ArticleBundle
    {
        /**
         * wrapArticles always sets article0; article1 stays null only for the last bundle of an
         * odd-sized list.
         */
        Article article0;
        Article article1;
    }


    /**
     * May be called before or after rows are shown, since click listeners read the field at tap
     * time.
     */
    public void setOnArticleSelectListener(OnArticleSelectListener onArticleSelectListener){
        this.onArticleSelectListener=onArticleSelectListener;
    }
}
