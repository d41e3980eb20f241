/*
 * Feeds a ViewPager banner with one ImageView page per Article and reports taps through
 * OnArticleSelectListener. All page views are inflated together on the first instantiateItem call,
 * each with a click listener bound to its own article, and kept in imageViews. Later calls only
 * load the image and attach the cached view, and destroyItem detaches it again. The key object of
 * each page is the view itself, which is what isViewFromObject compares.
 */
package com.normedex.readingphone_district.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.impl.OnArticleSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter{
    Context context;
    List<Article> bannerArticles;
    List<ImageView>imageViews;
    ImageLoader imageLoader;
    OnArticleSelectListener onArticleSelectListener;

    public BannerPagerAdapter(Context context, List<Article> bannerArticles){
        this.context=context;
        this.bannerArticles=bannerArticles;
        imageLoader=ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        // The cache is built from the list size at the first instantiateItem, so the list length
        // has to stay the same afterwards for positions to match cached views.
        return bannerArticles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as its key object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Builds the whole cache once; with an empty list getCount is 0 and no page is requested.
        if(imageViews==null){
            imageViews=new ArrayList<>();
            for(int i=0;i<bannerArticles.size();i++){
                ImageView imageView=(ImageView)LayoutInflater.from(context).inflate(R.layout.page_head_hot, container, false);
                // Each listener captures its own article, so a tap reports the article of that
                // page whatever the current position is.
                imageView.setOnClickListener(new ImageViewClickListener(bannerArticles.get(i)));

                imageViews.add(imageView);
            }
        }

        imageLoader.displayImage("http://reading.example"+bannerArticles.get(position).img_url,imageViews.get(position));
        // Added here and removed in destroyItem, so a cached view is attached to the container
        // only while its page is live.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }



    private class ImageViewClickListener implements View.OnClickListener{
        Article article;
        public ImageViewClickListener(Article article){
            this.article=article;
        }
        @Override
        public void onClick(View v) {
            if(onArticleSelectListener!=null){
                // The listener object itself is passed as the source, followed by the captured
                // article.
                onArticleSelectListener.onArticleSelected(this,article);
            }
        }
    }

    /**
     * Clicks read this field when they happen, so the latest listener is used and taps before any
     * is set are ignored.
     */
    public void setOnArticleSelectListener(OnArticleSelectListener onArticleSelectListener){
        this.onArticleSelectListener=onArticleSelectListener;
    }
}
