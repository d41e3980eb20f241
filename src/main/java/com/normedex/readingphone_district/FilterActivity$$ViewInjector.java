/*
 * Binds the filter screen's layout to FilterActivity. inject looks up each required view by
 * resource id in the source, casts it to the field's type and stores it on the target. It also
 * gives each of the six frames a click listener that calls the matching show method. reset clears
 * every field that inject sets, so inject must run after the layout is in place, and reset undoes
 * it once the views are no longer needed.
 */
package com.normedex.readingphone_district;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Injector for com.normedex.readingphone_district.FilterActivity
 */
public class FilterActivity$$ViewInjector<T extends FilterActivity> implements ButterKnife.Injector<T>
{
  /**
   * Each lookup message names the field, and for frames also the click method, so a missing id
   * fails with a message pointing at the member that needed it. target is final because each click
   * listener captures it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source)
  {

    // One local is reused for every lookup, so each listener must be attached to the view just
    // found before the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar_root, "field 'toolBarRoot'");
    target.toolBarRoot = finder.castView(view, R.id.tool_bar_root, "field 'toolBarRoot'");

    view = finder.findRequiredView(source, R.id.activity_filter_tvRankListTitle, "field 'activityFilterTvRankListTitle'");
    target.activityFilterTvRankListTitle = finder.castView(view, R.id.activity_filter_tvRankListTitle, "field 'activityFilterTvRankListTitle'");

    view = finder.findRequiredView(source, R.id.activity_filter_tvRankList, "field 'activityFilterTvRankList'");
    target.activityFilterTvRankList = finder.castView(view, R.id.activity_filter_tvRankList, "field 'activityFilterTvRankList'");

    // The frame is both stored and given a debouncing click listener, which ignores rapid repeat
    // clicks, so a quick double tap opens the rank list popup only once.
    view = finder.findRequiredView(source, R.id.activity_filter_frameRankList, "field 'activityFilterFrameRankList' and method 'showRankList'");
    target.activityFilterFrameRankList = finder.castView(view, R.id.activity_filter_frameRankList, "field 'activityFilterFrameRankList'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showRankList();
      }
    });

    // The divider field is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.activity_filter_divRankList, "field 'activityFilterDivRankList'");
    target.activityFilterDivRankList = view;

    view = finder.findRequiredView(source, R.id.activity_filter_tvCate, "field 'activityFilterTvCate'");
    target.activityFilterTvCate = finder.castView(view, R.id.activity_filter_tvCate, "field 'activityFilterTvCate'");

    // Same pattern as the rank list frame: the category frame opens the subject popup.
    view = finder.findRequiredView(source, R.id.activity_filter_frameCate, "field 'activityFilterFrameCate' and method 'showSubjects'");
    target.activityFilterFrameCate = finder.castView(view, R.id.activity_filter_frameCate, "field 'activityFilterFrameCate'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showSubjects();
      }
    });

    view = finder.findRequiredView(source, R.id.activity_filter_tvDistrict, "field 'activityFilterTvDistrict'");
    target.activityFilterTvDistrict = finder.castView(view, R.id.activity_filter_tvDistrict, "field 'activityFilterTvDistrict'");

    // Clicks on the district frame go to showDistrict, which returns early until the district list
    // has loaded.
    view = finder.findRequiredView(source, R.id.activity_filter_frameDistrict, "field 'activityFilterFrameDistrict' and method 'showDistrict'");
    target.activityFilterFrameDistrict = finder.castView(view, R.id.activity_filter_frameDistrict, "field 'activityFilterFrameDistrict'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showDistrict();
      }
    });

    view = finder.findRequiredView(source, R.id.activity_filter_tvSchool, "field 'activityFilterTvSchool'");
    target.activityFilterTvSchool = finder.castView(view, R.id.activity_filter_tvSchool, "field 'activityFilterTvSchool'");

    view = finder.findRequiredView(source, R.id.activity_filter_frameSchool, "field 'activityFilterFrameSchool' and method 'showSchools'");
    target.activityFilterFrameSchool = finder.castView(view, R.id.activity_filter_frameSchool, "field 'activityFilterFrameSchool'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showSchools();
      }
    });

    view = finder.findRequiredView(source, R.id.activity_filter_tvGrade, "field 'activityFilterTvGrade'");
    target.activityFilterTvGrade = finder.castView(view, R.id.activity_filter_tvGrade, "field 'activityFilterTvGrade'");

    view = finder.findRequiredView(source, R.id.activity_filter_frameGrade, "field 'activityFilterFrameGrade' and method 'showGrades'");
    target.activityFilterFrameGrade = finder.castView(view, R.id.activity_filter_frameGrade, "field 'activityFilterFrameGrade'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showGrades();
      }
    });

    view = finder.findRequiredView(source, R.id.activity_filter_tvTeamClass, "field 'activityFilterTvTeamClass'");
    target.activityFilterTvTeamClass = finder.castView(view, R.id.activity_filter_tvTeamClass, "field 'activityFilterTvTeamClass'");

    // The last binding. Its listener calls showTeamClasses, which does nothing until team classes
    // have been fetched for a chosen school and grade.
    view = finder.findRequiredView(source, R.id.activity_filter_frameTeamClass, "field 'activityFilterFrameTeamClass' and method 'showTeamClasses'");
    target.activityFilterFrameTeamClass = finder.castView(view, R.id.activity_filter_frameTeamClass, "field 'activityFilterFrameTeamClass'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override public void doClick( View p0 )
      {
        target.showTeamClasses();
      }
    });
  }

  /**
   * Sets every field bound in inject back to null, releasing the views. The click listeners stay
   * on the views themselves, which are not touched here.
   */
  @Override public void reset(T target) {
    target.toolBarRoot = null;
    target.activityFilterTvRankListTitle = null;
    target.activityFilterTvRankList = null;
    target.activityFilterFrameRankList = null;
    target.activityFilterDivRankList = null;
    target.activityFilterTvCate = null;
    target.activityFilterFrameCate = null;
    target.activityFilterTvDistrict = null;
    target.activityFilterFrameDistrict = null;
    target.activityFilterTvSchool = null;
    target.activityFilterFrameSchool = null;
    target.activityFilterTvGrade = null;
    target.activityFilterFrameGrade = null;
    target.activityFilterTvTeamClass = null;
    target.activityFilterFrameTeamClass = null;
  }
}
