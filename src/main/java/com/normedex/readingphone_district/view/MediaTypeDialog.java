/*
 * Grid dialog for choosing one media type. setMediaTypes fills the grid, and a tap marks that cell
 * as the adapter's selected index. The positive button then passes the dialog and the selected
 * type to OnTypeSelectListener.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.MediaTypeAdapter;
import com.normedex.readingphone_district.entity.MediaType;

import java.util.List;

/**
 * 媒体(相片、音频、视频等等)类型选择对话框
 */
public class MediaTypeDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    GridView dialog_selector_gv;
    MediaTypeAdapter adapter;
    OnTypeSelectListener onTypeSelectListener;
    List<MediaType> mediaTypes;

    public MediaTypeDialog(Context context) {
        super(context, R.style.DefaultDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here rather than in the constructor, so the grid only exists once
        // the dialog has been created. setMediaTypes must not run before that.
        setContentView(R.layout.dialog_selector);
        initView();
    }

    private void initView() {
        dialog_selector_gv = (GridView) findViewById(R.id.dialog_selector_gv);

        findViewById(R.id.dialog_selector_btnPositive).setOnClickListener(this);
        findViewById(R.id.dialog_selector_btnNegative).setOnClickListener(this);
        dialog_selector_gv.setOnItemClickListener(this);
    }

    public void setOnTypeSelectListener(OnTypeSelectListener onTypeSelectListener) {
        this.onTypeSelectListener = onTypeSelectListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_selector_btnPositive:
                // With no listener, confirming just closes the dialog. With a listener, the dialog
                // is left open and passed in as source, so the listener can dismiss it.
                if (onTypeSelectListener == null) {
                    dismiss();
                } else {
                    // The selection is read from adapter.selectedIndex, the index that onItemClick
                    // sets into mediaTypes, so setMediaTypes must have been called first.
                    onTypeSelectListener.onTypeSelected(MediaTypeDialog.this, mediaTypes.get(adapter.selectedIndex));
                }
                break;
            case R.id.dialog_selector_btnNegative:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setMediaTypes(List<MediaType> mediaTypes) {
        this.mediaTypes = mediaTypes;
        // A new adapter is built on every call, so any earlier selection is dropped.
        adapter = new MediaTypeAdapter(mediaTypes);
        dialog_selector_gv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * 媒体类型选择的监听器
     */
    public interface OnTypeSelectListener {
        void onTypeSelected(MediaTypeDialog source, MediaType mediaType);
    }
}
