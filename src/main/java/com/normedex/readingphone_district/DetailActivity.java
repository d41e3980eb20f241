/*
 * Shows an article and walks the user through picking music, a background and a role, then opens
 * ReadingActivity with all four. One container holds one page at a time: selectPage swaps the
 * fragment, sets the toolbar title and shows or hides the start-reading button. Each picker's
 * callback stores its choice and moves to the next page, and the role callback ends the chain by
 * starting the reading screen. Back always returns to the detail page, or closes the activity from
 * there. initView must run before the first selectPage, because selectPage touches the toolbar and
 * the button.
 */
package com.normedex.readingphone_district;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.entity.Photo;
import com.normedex.readingphone_district.entity.Role;
import com.normedex.readingphone_district.fragment.BackgroundFragment;
import com.normedex.readingphone_district.fragment.DetailFragment;
import com.normedex.readingphone_district.fragment.MusicFragment;
import com.normedex.readingphone_district.fragment.RoleFragment;
import com.normedex.readingphone_district.util.MyApplication;

/**
 * 文章详情
 */
public class DetailActivity extends AppCompatActivity implements
        View.OnClickListener, MusicFragment.OnMusicSelectListener,
        BackgroundFragment.OnBackgroundSelectListener, RoleFragment.OnRoleSelectListener {
    /**
     * 文章
     */
    Article article;
    /**
     * Set in onCreate after initView, and selectPage needs it, so selectPage must not be called
     * before that.
     */
    FragmentManager fragmentManager;
    Toolbar toolbar;
    FrameLayout activity_detail_fl;
    View activity_detail_btnStartReading;
    DetailFragment detailFragment;
    MusicFragment musicFragment;
    BackgroundFragment backgroundFragment;
    RoleFragment roleFragment;

    /**
     * 选中的音乐
     */
    Music selectedMusic;
    /**
     * 选中的背景
     */
    Photo selectedBackground;
    /**
     * 选中的角色
     */
    Role selectedRole;
    /**
     * Starts as null, so the first selectPage(detailPage) from onCreate is not skipped by the
     * equality check.
     */
    Page currentPage;

    /**
     * 子页面, 用于显示不同的Fragment
     */
    private enum Page {
        detailPage,//文章详情
        musicPage,//选择音乐
        backgroundPage,//选择背景
        rolePage//选择角色
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        //解析文章对象
        article = (Article) getIntent().getSerializableExtra("article");

        initView();

        fragmentManager = getFragmentManager();
        selectPage(Page.detailPage);
    }

    private void selectPage(Page targetPage){
        if (targetPage == currentPage)
            return;
        // The button shows only on the detail page and only when currentUser.is_teacher is false,
        // so a teacher never reaches the pickers through it.
        if (targetPage==Page.detailPage && !MyApplication.currentUser.is_teacher)
            showReadingBtn();
        else
            hideReadingBtn();

        currentPage = targetPage;
        // Removes the transaction added by the previous call, since each call adds one back-stack
        // entry; this keeps a single page in the container. On the first call the back stack is
        // empty and nothing is removed.
        fragmentManager.popBackStack();
        //为每个目标页面实例化对象
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (targetPage){
            case detailPage:
                // Each fragment is built once and kept in its field, so later visits reuse it and
                // the listener is attached only at creation.
                if (null==detailFragment){
                    detailFragment = new DetailFragment();

                }
                toolbar.setTitle(R.string.fragment_detail);
                ft.add(R.id.activity_detail_fl, detailFragment);
                // The article is handed over on every visit to the detail page, before the queued
                // transaction is committed.
                detailFragment.setArticle(article);
                break;
            case musicPage:
                if (null==musicFragment) {
                    musicFragment = new MusicFragment();
                    musicFragment.setOnMusicSelectListener(this);
                }
                toolbar.setTitle(R.string.fragment_music);
                ft.add(R.id.activity_detail_fl, musicFragment);
                break;
            case backgroundPage:
                if (null==backgroundFragment) {
                    backgroundFragment = new BackgroundFragment();
                    backgroundFragment.setOnBackgroundSelectListener(this);
                }
                toolbar.setTitle(R.string.fragment_bg);
                ft.add(R.id.activity_detail_fl, backgroundFragment);
                break;
            case rolePage:
                if (null==roleFragment) {
                    roleFragment = new RoleFragment();
                    roleFragment.setOnRoleSelectListener(this);
                }
                toolbar.setTitle(R.string.fragment_role);
                ft.add(R.id.activity_detail_fl, roleFragment);
                break;
        }
        // Recording the page as a back-stack entry is what lets the next selectPage pop it.
        ft.addToBackStack("detail");
        ft.commit();
    }

    private void hideReadingBtn(){
        //文章详情的开始朗读按钮不显示
        activity_detail_btnStartReading.setVisibility(View.INVISIBLE);
    }

    private void showReadingBtn(){
        //文章详情的开始朗读按钮显示
        activity_detail_btnStartReading.setVisibility(View.VISIBLE);
    }

    private void initView() {
        activity_detail_fl = (FrameLayout) findViewById(R.id.activity_detail_fl);
        activity_detail_btnStartReading = findViewById(R.id.activity_detail_btnStartReading);

        //工具栏
        toolbar = (Toolbar) findViewById(R.id.tool_bar_root);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The up arrow is enabled only when an action bar exists; a press on it reaches
        // onOptionsItemSelected as android.R.id.home.
        if (null != ab)
            ab.setDisplayHomeAsUpEnabled(true);

        activity_detail_btnStartReading.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the start-reading button is handled; it opens the first picker.
        switch (view.getId()) {
            case R.id.activity_detail_btnStartReading:
                //选择音乐
                selectPage(Page.musicPage);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from any picker jumps straight to the detail page, not to the previous picker: from
        // the role page, back goes to detail, not to the background page.
        if (Page.detailPage == currentPage)
            finish();
        else
            selectPage(Page.detailPage);
    }

    @Override
    public void onMusicSelected(MusicFragment fragment, Music music) {
        selectPage(Page.backgroundPage);
        selectedMusic = music;
    }

    @Override
    public void onBackgroundSelected(BackgroundFragment fragment, Photo photo) {
        selectPage(Page.rolePage);
        selectedBackground = photo;
    }

    @Override
    public void onRoleSelected(RoleFragment fragment, Role role) {
        // The role must be stored before gotoReading, which copies all three selections into the
        // intent.
        selectedRole = role;
        gotoReading();
    }

    private void gotoReading() {
        //选择了背景音乐、文章背景以及角色之后，进入朗读页面
        Intent intent = new Intent(this, ReadingActivity.class);
        // These four keys are how the selections reach ReadingActivity.
        intent.putExtra("article", article);
        intent.putExtra("music", selectedMusic);
        intent.putExtra("background", selectedBackground);
        intent.putExtra("role", selectedRole);
        startActivity(intent);
        // Returns to the detail page so the article shows again when the user comes back; the old
        // selections stay in their fields until the next pass overwrites them.
        selectPage(Page.detailPage);
    }
}
