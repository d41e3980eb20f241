/*
 * Lets the user pick background music. It lists tracks, optionally filtered by a style chosen from
 * a dropdown, plays a tapped track in a dialog, and hands the chosen track to a listener when the
 * next button is pressed. onCreateView sends two requests, one for all tracks and one for the
 * style list, and onResponse routes the replies by request code. The style selector stays disabled
 * until the styles arrive. Style 0 means no filter, and in that case a silent entry with id 0 is
 * put first in the list.
 */
package com.normedex.readingphone_district.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.adapter.MusicAdapter;
import com.normedex.readingphone_district.entity.MediaType;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.util.DefaultRequestHashMap;
import com.normedex.readingphone_district.view.MediaTypeDialog;
import com.normedex.readingphone_district.view.PlayerDialog;
import com.normedex.readingphone_district.view.SimpleStringPopup;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicFragment extends Fragment implements View.OnClickListener, LRequestTool.OnResponseListener, AdapterView.OnItemClickListener, SimpleStringPopup.SimpleStringListener {
    /**
     * Request codes that come back as lResponse.requestCode.
     */
    private final int API_MUSIC = 1,
            API_MUSIC_STYLE = 2;
    LinearLayout fragment_music_lnType;
    TextView fragment_music_tvType;
    View fragment_music_btnNext;
    ListView fragment_music_lv;
    MediaTypeDialog musicTypeDialog;

    LRequestTool lRequestTool;
    Gson gson;
    List<MediaType> mediaTypes;
    List<Music> musics;
    PlayerDialog playerDialog;
    MusicAdapter musicAdapter;

    /**
     * Style of the last track request; 0 means all styles and makes onResponse add the silent
     * entry.
     */
    private int selectedStyleId;
    private SimpleStringPopup musicTypePopup;

    /**
     * Set by the host through setOnMusicSelectListener.
     */
    OnMusicSelectListener onMusicSelectListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        initView(rootView);
        lRequestTool = new LRequestTool(this);
        gson = new Gson();
        // Style 0 asks for every track.
        getMusicsInStyle(0);
        getMusicTypes();
        return rootView;
    }

    private void getMusicTypes() {
        lRequestTool.doGet("http://reading.example/api/music_styles.json", DefaultRequestHashMap.getHashMap(), API_MUSIC_STYLE);
    }

    private void getMusicsInStyle(int id) {
        selectedStyleId = id;
        HashMap<String, Object> hashMap = DefaultRequestHashMap.getHashMap();
        // Id 0 sends no music_style_id at all; any other id is sent as text, e.g. 5 becomes "5".
        if (selectedStyleId != 0)
            hashMap.put("music_style_id", "" + selectedStyleId);
        lRequestTool.doGet("http://reading.example/api/musics.json", hashMap, API_MUSIC);
    }

    private void initView(View rootView) {
        fragment_music_lnType = (LinearLayout) rootView.findViewById(R.id.fragment_music_lnType);
        fragment_music_tvType = (TextView) rootView.findViewById(R.id.fragment_music_tvType);
        fragment_music_btnNext = rootView.findViewById(R.id.fragment_music_btnNext);
        fragment_music_lv = (ListView) rootView.findViewById(R.id.fragment_music_lv);
        fragment_music_lnType.setOnClickListener(this);
        fragment_music_lv.setOnItemClickListener(this);
        fragment_music_btnNext.setOnClickListener(this);
        // Disabled until the style list arrives, since the click handler reads mediaTypes.
        fragment_music_lnType.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_music_lnType:
                // The popup is made once and reused, but its strings are rebuilt from mediaTypes
                // in order on each open, so a popup position is also a mediaTypes index.
                if (musicTypePopup == null) {
                    musicTypePopup = new SimpleStringPopup(getActivity(), fragment_music_lnType);
                    musicTypePopup.setSimpleStringListener(this);
                }
                List<String> strings = new ArrayList<>();
                for (MediaType t : mediaTypes)
                    strings.add(t.name);
                musicTypePopup.setStrings(strings);
                musicTypePopup.showAsDropDown(v);
                break;
            case R.id.fragment_music_btnNext:
                // Does nothing without a listener. No adapter yet or a selectedIndex of -1 means no
                // row has been picked yet.
                if (onMusicSelectListener != null)
                    if (musicAdapter == null || musicAdapter.selectedIndex == -1)
                        ToastUtil.show(R.string.music_err);
                    else
                        onMusicSelectListener.onMusicSelected(this, musics.get(musicAdapter.selectedIndex));
                break;
        }
    }

    public void setOnMusicSelectListener(OnMusicSelectListener onMusicSelectListener) {
        this.onMusicSelectListener = onMusicSelectListener;
    }

    @Override
    public void selectStringAt(SimpleStringPopup popup, int position) {
        // position indexes mediaTypes, whose first entry is the default added in onResponse.
        getMusicsInStyle(mediaTypes.get(position).id);
        fragment_music_tvType.setText(mediaTypes.get(position).name);
    }

    @Override
    public void onResponse(LResponse lResponse) {
        // Anything other than a 200 reply whose body starts with '[' is reported as a server error
        // and otherwise ignored.
        if (lResponse.responseCode != 200)
            ToastUtil.serverErr(lResponse);
        else if (!lResponse.body.startsWith("["))
            ToastUtil.serverErr(lResponse);
        else
            switch (lResponse.requestCode) {
                case API_MUSIC:
                    if (musics != null)
                        musics.clear();
                    musics = gson.fromJson(lResponse.body, new TypeToken<List<Music>>() {
                    }.getType());
                    // Only the unfiltered list gets the silent entry at position 0; its id of 0 is
                    // what onItemClick checks to skip the player.
                    if (selectedStyleId == 0) {
                        Music muteMusic = new Music();
                        muteMusic.id = 0;
                        // The list's context, since the fragment may have been left meanwhile.
                        muteMusic.name = fragment_music_lv.getContext().getString(R.string.mute_music);
                        musics.add(0, muteMusic);
                    }
                    // A fresh adapter replaces the old one, along with its selection.
                    musicAdapter = new MusicAdapter(musics);
                    fragment_music_lv.setAdapter(musicAdapter);
                    break;
                case API_MUSIC_STYLE:
                    mediaTypes = gson.fromJson(lResponse.body, new TypeToken<List<MediaType>>() {
                    }.getType());
                    // The default entry is placed ahead of the server's styles, so it is the first
                    // popup option.
                    mediaTypes.add(0, MediaType.getDefault());
                    fragment_music_lnType.setEnabled(true);
                    break;
            }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Records row i as the choice read by the next button and redraws the list to show it.
        musicAdapter.selectedIndex = i;
        musicAdapter.notifyDataSetChanged();
        Music playMusic = musics.get(i);
        // The silent entry can be chosen, but it opens no player.
        if (playMusic.id != 0) {
            playerDialog = new PlayerDialog(getActivity());
            playerDialog.show();
            playerDialog.setMusic(musics.get(i));
        }
    }

    /**
     * Receives the final choice together with the fragment that sent it.
     */
    public interface OnMusicSelectListener {
        void onMusicSelected(MusicFragment musicFragment, Music selected);
    }
}
