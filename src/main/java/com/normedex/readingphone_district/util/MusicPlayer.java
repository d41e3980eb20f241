/*
 * Wraps one MediaPlayer to play audio from a local file, or from a URL that
 * FileUtil.getDownloadFile maps to a file, and it remembers the last source. pause() stores the
 * position in progress and resume() seeks back to it, so the two are meant to be used as a pair.
 * seekTo() updates the same stored value. The status getters catch IllegalStateException and
 * report false or 0 instead.
 */
package com.normedex.readingphone_district.util;

import android.media.MediaPlayer;

import com.zalvarel.lutil.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class MusicPlayer {

    /**
     * Playback position in milliseconds, used by resume().
     */
    int progress;

    File currentFile;

    MediaPlayer mediaPlayer;

    String currentMusic;

    public MusicPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void resume() {
        // Restores the position saved by pause() or moved to by seekTo().
        mediaPlayer.seekTo(progress);
        mediaPlayer.start();
    }

    public void pause() {
        progress = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
    }

    public void seekTo(int progress) {
        this.progress = progress;
        mediaPlayer.seekTo(progress);
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public String getCurrentUrl() {
        return currentMusic;
    }

    /**
     * currentMusic keeps the previous URL when url is null. If getDownloadFile fails, the player
     * is left reset and silent.
     */
    public void playUrl(String url) {
        mediaPlayer.reset();

        if (url != null) {
            currentMusic = url;
        }

        try {
            File cacheFile = FileUtil.getDownloadFile(url);
            playFile(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void playFile(File file) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // Kept only when the file could be loaded; prepare() is synchronous, so playback starts
            // before this method returns.
            currentFile = file;
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            currentFile = null;
            e.printStackTrace();
        }
    }

    /**
     * release() frees the native player, so this object is not meant for playback after this call.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Duration in milliseconds from MediaPlayer. It only has meaning after playFile has prepared a
     * source.
     */
    public int getCurrentMusicLength() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        int position = 0;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

}
