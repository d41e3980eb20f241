/*
 * Popup holding a vertical seek bar that directly drives the music stream volume. The constructor
 * inflates the layout and makes the popup wrap its content, take focus and accept outside touches.
 * It then sets the bar's range to the stream maximum and its position to the current level before
 * registering itself as listener. After that, every progress change, whether from the user or from
 * code, is written straight to the audio manager.
 */
package com.normedex.readingphone_district.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.normedex.readingphone_district.R;

public class VolumePopup extends PopupWindow implements VerticalSeekBar.OnSeekBarChangeListener {
    private AudioManager audioManager;

    public VolumePopup(Context context, ViewGroup parent) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_volume, parent, false);
        setContentView(rootView);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        VerticalSeekBar popup_volume_seekbar = (VerticalSeekBar) rootView.findViewById(R.id.popup_volume_seekbar);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        popup_volume_seekbar.setMax(maxVolume);
        // The listener is attached only after this line, so setting the starting position does not
        // write the volume back.
        popup_volume_seekbar.setProgress(currentVolume);

        popup_volume_seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // A flags value of 0 changes the volume without showing the system volume panel or playing
        // a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {

    }
}
