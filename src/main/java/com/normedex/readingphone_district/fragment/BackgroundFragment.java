/*
 * Lets the user pick a background photo from a grid, optionally narrowed to one style chosen in a
 * MediaTypeDialog. The pick goes to an OnBackgroundSelectListener when the next button is pressed.
 * Two GET requests share one LRequestTool and one onResponse and are told apart by request code.
 * The style list fills mediaTypes for the dialog, and each photo list replaces photos and the
 * grid's adapter. Tapping a cell stores its position as the adapter's selectedIndex, which the
 * next button reads back into photos.
 */
package com.normedex.readingphone_district.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.BackgroundAdapter;
import com.normedex.readingphone_district.entity.MediaType;
import com.normedex.readingphone_district.entity.Photo;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.normedex.readingphone_district.view.MediaTypeDialog;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class BackgroundFragment extends Fragment implements View.OnClickListener, MediaTypeDialog.OnTypeSelectListener, LRequestTool.OnResponseListener, AdapterView.OnItemClickListener {
    /**
     * Request codes sent with each GET and returned in LResponse.requestCode.
     */
    private final int API_PHOTO = 1, API_PHOTO_STYLE = 2;
    GridView fragment_background_gv;
    OnBackgroundSelectListener onBackgroundSelectListener;
    TextView fragment_background_tvType;
    MediaTypeDialog backgroundTypeDialog;
    List<MediaType> mediaTypes;
    BackgroundAdapter adapter;
    List<Photo> photos;
    LRequestTool lRequestTool;
    Gson gson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_background, container, false);
        initView(rootView);
        lRequestTool = new LRequestTool(this);
        gson = new Gson();
        // Both requests go out together and may answer in either order; the 0 asks for photos of
        // every style.
        getBackgroundStyles();
        getBackgroundsInStyle(0);
        return rootView;
    }

    /**
     * 获取指定类型的背景
     *
     * @param backgroundStyleId 背景类型ID，0 表示全部
     */
    private void getBackgroundsInStyle(int backgroundStyleId) {
        HashMap<String, Object> params = DefaultRequestHashMap.getHashMap();
        // For example, style 3 adds background_imgs_style_id="3", while 0 adds nothing, so the
        // server gets no style filter.
        if (backgroundStyleId != 0) params.put("background_imgs_style_id", backgroundStyleId + "");
        lRequestTool.doGet("http://reading.example/api/photo.json", params, API_PHOTO);
    }

    private void initView(View rootView) {
        fragment_background_gv = (GridView) rootView.findViewById(R.id.fragment_background_gv);
        fragment_background_tvType = (TextView) rootView.findViewById(R.id.fragment_background_tvType);
        rootView.findViewById(R.id.fragment_background_lnType).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_background_btnNext).setOnClickListener(this);
        fragment_background_gv.setOnItemClickListener(this);
        fragment_background_tvType.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_background_lnType: // 选择类型
                // The dialog is built once and reused, with this fragment as its selection
                // listener.
                if (backgroundTypeDialog == null) {
                    backgroundTypeDialog = new MediaTypeDialog(getActivity());
                    backgroundTypeDialog.setOnTypeSelectListener(this);
                }
                backgroundTypeDialog.show();
                // Passes whatever style list has arrived so far, which is still null if the styles
                // reply has not come.
                backgroundTypeDialog.setMediaTypes(mediaTypes);
                break;
            case R.id.fragment_background_btnNext:
                if (onBackgroundSelectListener != null) {
                    // No adapter (the list has not come) or -1 is taken as "no background picked".
                    if (adapter == null || adapter.selectedIndex == -1) {
                        ToastUtil.show(R.string.background_err);
                        return;
                    }
                    // photos and the adapter come from the same reply, so selectedIndex indexes
                    // photos directly.
                    onBackgroundSelectListener.onBackgroundSelected(this, photos.get(adapter.selectedIndex));
                }
                break;
        }
    }

    public void setOnBackgroundSelectListener(OnBackgroundSelectListener onBackgroundSelectListener) {
        this.onBackgroundSelectListener = onBackgroundSelectListener;
    }

    @Override
    public void onTypeSelected(MediaTypeDialog dialog, MediaType mediaType) {
        // Reloads the grid for the chosen style, sets the label to the style's name and closes the
        // dialog; the new reply replaces the grid's adapter.
        getBackgroundsInStyle(mediaType.id);
        fragment_background_tvType.setText(mediaType.name);
        dialog.dismiss();
    }

    @Override
    public void onResponse(LResponse response) {
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            return;
        }
        // Both endpoints must return a JSON array; any other 200 body is reported as a server
        // error.
        if (!response.body.startsWith("[")) {
            ToastUtil.serverErr(response);
            return;
        }
        switch (response.requestCode) {
            case API_PHOTO_STYLE:
                mediaTypes = gson.fromJson(response.body, new TypeToken<List<MediaType>>() {
                }.getType());
                break;
            case API_PHOTO:
                photos = gson.fromJson(response.body, new TypeToken<List<Photo>>() {
                }.getType());
                // Each photo reply gets a new adapter, so the earlier adapter and its
                // selectedIndex are dropped.
                adapter = new BackgroundAdapter(photos);
                fragment_background_gv.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Storing the position and then notifying redraws the grid cells with the new
        // selectedIndex.
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    public void getBackgroundStyles() {
        lRequestTool.doGet("http://reading.example/api/photo_styles.json", DefaultRequestHashMap.getHashMap(), API_PHOTO_STYLE);
    }

    /**
     * Callback that receives this fragment and the chosen Photo when the next button is pressed
     * with a photo selected.
     */
    public interface OnBackgroundSelectListener {
        void onBackgroundSelected(BackgroundFragment backgroundFragment, Photo photo);
    }
}
