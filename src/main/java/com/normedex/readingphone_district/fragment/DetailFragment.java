/*
 * Shows one Article's cover, title, author, read count and formatted content. The article can be
 * set before the view exists, and then onCreateView fills the views. It can also be set
 * afterwards, and then setArticle refills them at once. In both paths initData does the binding.
 */
package com.normedex.readingphone_district.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Article;
import com.zalvarel.lutil.util.SuperTimer;
import com.zalvarel.lutil.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailFragment extends Fragment {
    ImageView fragment_detail_imgCover;
    TextView fragment_detail_tvBookName, fragment_detail_tvAuthor, fragment_detail_tvReadCount, fragment_detail_tvContent;
    ImageLoader imageLoader;
    Article article;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        initView(rootView);
        imageLoader = ImageLoader.getInstance();
        // initData reads article with no null check, so setArticle must be called before the view
        // is created.
        initData();
        SuperTimer.start();
        return rootView;
    }

    private void initData() {
        // The cover URL is the server host followed by the article's relative img_url.
        imageLoader.displayImage("http://reading.example" + article.img_url, fragment_detail_imgCover);
        fragment_detail_tvBookName.setText(article.title);
        fragment_detail_tvAuthor.setText(article.name);
        // Appending "" makes a string, because TextView.setText(int) would look the number up as a
        // resource ID.
        fragment_detail_tvReadCount.setText(article.count + "");
        fragment_detail_tvContent.setText(TextUtil.format(article.content));
        // Content under 200 characters, counted before formatting, is centred horizontally; longer
        // content gets the default gravity back on a reused view.
        if (article.content.length() < 200) {
            fragment_detail_tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            fragment_detail_tvContent.setGravity(Gravity.NO_GRAVITY);
        }
    }

    public void setArticle(Article article) {
        this.article = article;
        // A non-null cover view shows that the views exist, so the new article is bound right
        // away; otherwise onCreateView binds it later.
        if (fragment_detail_imgCover != null) initData();
    }

    private void initView(View root) {
        fragment_detail_imgCover = (ImageView) root.findViewById(R.id.fragment_detail_imgCover);
        fragment_detail_tvBookName = (TextView) root.findViewById(R.id.fragment_detail_tvBookName);
        fragment_detail_tvAuthor = (TextView) root.findViewById(R.id.fragment_detail_tvAuthor);
        fragment_detail_tvReadCount = (TextView) root.findViewById(R.id.fragment_detail_tvReadCount);
        fragment_detail_tvContent = (TextView) root.findViewById(R.id.fragment_detail_tvContent);
    }
}
