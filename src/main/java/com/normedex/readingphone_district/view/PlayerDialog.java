/*
 * Downloads one Music file and plays it with a seek bar and a play/pause button. setMusic starts
 * the download with request code DOWNLOAD_FILE. The download callbacks swap a progress view for
 * the player controls, then start playback and a background thread. While the player is playing,
 * that thread posts the current position to the Handler every 16 ms. handleMessage runs on the
 * thread that created the dialog; it moves the seek bar and resets the button icon when the loop
 * ends. Dismissing the dialog pauses and releases the player.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normedex.readingphone_district.R;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.net.NetConstant;
import com.normedex.readingphone_district.util.MusicPlayer;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;

import java.io.File;
import java.text.DecimalFormat;

public class PlayerDialog extends Dialog implements LRequestTool.OnResponseListener, LRequestTool.OnDownloadListener
        , Runnable, Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * DOWNLOAD_FILE is a request code, while the other two are Message.what values, so
     * DOWNLOAD_FILE and MUSIC_PROGRESS_CHANGE sharing the value 1 does not clash.
     */
    private final int DOWNLOAD_FILE = 1;
    private final int MUSIC_PROGRESS_CHANGE = 1;
    private final int MUSIC_PROGRESS_OVER = 2;

    LRequestTool lRequestTool;
    MusicPlayer musicPlayer;
    Music music;

    View dialog_player_pb;
    TextView dialog_player_tv;
    ImageView dialog_player_img;
    SeekBar dialog_player_sb;

    File musicFile;
    Handler handler;

    public PlayerDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_player);

        initView();

        // Handler(this) binds to the Looper of the constructing thread, so messages from run() are
        // handled there and can touch the views.
        handler = new Handler(this);
        musicPlayer = new MusicPlayer();
        lRequestTool = new LRequestTool(this);
        lRequestTool.setOnDownloadListener(this);

        // Back presses and outside taps cannot close the dialog until onProgressChanged first
        // fires during playback.
        setCancelable(false);
    }

    public PlayerDialog(Context context) {
        this(context, R.style.DefaultDialog);
    }

    private void initView() {
        dialog_player_pb = findViewById(R.id.dialog_player_pb);
        dialog_player_tv = (TextView) findViewById(R.id.dialog_player_tv);
        dialog_player_img = (ImageView) findViewById(R.id.dialog_player_img);
        dialog_player_sb = (SeekBar) findViewById(R.id.dialog_player_sb);

        dialog_player_img.setOnClickListener(this);

        dialog_player_sb.setOnSeekBarChangeListener(this);
    }

    public void setMusic(Music music) {
        this.music = music;
        // file_url is appended to ROOT_URL, so it is expected to be a path relative to the server.
        lRequestTool.download(NetConstant.ROOT_URL + music.file_url, DOWNLOAD_FILE);
    }

    @Override
    public void dismiss() {
        musicPlayer.pause();
        musicPlayer.destroy();
        super.dismiss();
    }

    @Override
    public void onResponse(LResponse response) {

    }

    @Override
    public void onStartDownload(LResponse response) {
        if (response.requestCode == DOWNLOAD_FILE) {
            dialog_player_pb.setVisibility(View.VISIBLE);
            dialog_player_tv.setVisibility(View.VISIBLE);
            dialog_player_img.setVisibility(View.GONE);
            dialog_player_sb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloading(float progress) {
        // progress is a fraction: 0.4567 becomes 45.67 and shows as "45.67%" after the downloading
        // label. At most two decimals are kept.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        dialog_player_tv.setText(getContext().getString(R.string.dialog_downloading) + " " + decimalFormat.format(progress * 100) + "%");
    }

    @Override
    public void onDownloaded(LResponse response) {
        if (response.requestCode == DOWNLOAD_FILE) {
            dialog_player_pb.setVisibility(View.GONE);
            dialog_player_tv.setVisibility(View.GONE);
            dialog_player_img.setVisibility(View.VISIBLE);
            dialog_player_sb.setVisibility(View.VISIBLE);

            musicFile = response.downloadFile;
            musicPlayer.playFile(musicFile);
            dialog_player_img.setImageResource(R.mipmap.icon_stop);
            // The seek bar range is the track length in milliseconds, which matches the positions
            // that run() posts.
            dialog_player_sb.setMax(musicPlayer.getCurrentMusicLength());
            new Thread(this).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_player_img:
                // Position 0 is treated as stopped, and the file is replayed from the start;
                // otherwise resume() returns to the position saved by pause(). Each start launches
                // a new polling thread.
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    dialog_player_img.setImageResource(R.mipmap.icon_start);
                } else if (musicPlayer.getCurrentPosition() == 0) {
                    musicPlayer.playFile(musicFile);
                    dialog_player_img.setImageResource(R.mipmap.icon_stop);
                    new Thread(this).start();
                } else {
                    musicPlayer.resume();
                    dialog_player_img.setImageResource(R.mipmap.icon_stop);
                    new Thread(this).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MUSIC_PROGRESS_CHANGE:
                dialog_player_sb.setProgress((int) msg.obj);
                break;
            case MUSIC_PROGRESS_OVER:
                dialog_player_img.setImageResource(R.mipmap.icon_start);
                break;
            default:
                break;
        }

        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    public void run() {
        // For example, a 3-minute track polled every 16 ms posts about 11,250 position updates.
        while (musicPlayer.isPlaying()) {
            Message message = handler.obtainMessage(MUSIC_PROGRESS_CHANGE);
            message.obj = musicPlayer.getCurrentPosition();
            handler.sendMessage(message);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Sent once the loop ends, whether the track finished or was paused, so the button shows
        // the start icon.
        if (musicPlayer != null) {
            Message message = handler.obtainMessage(MUSIC_PROGRESS_OVER);
            message.obj = musicPlayer.getCurrentPosition();
            handler.sendMessage(message);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any progress change makes the dialog cancelable, including the setProgress call from
        // handleMessage. Only drags by the user move the playback position.
        setCancelable(true);
        if (fromUser) {
            musicPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
