/*
 * Tests ReadingActivity in two modes: recording a new reading from article, music, background and
 * role extras, then uploading and commenting on it; and viewing a saved Result from a server list,
 * where it is played, praised, shared or rated. Recording uses the microphone source set in
 * AppTestSupport, which supplies samples in real time, so the tests sleep on the real clock.
 * Server effects are checked by fetching result lists with fromServer. Shares are read from
 * Platform.lastShared.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.media.AudioManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.readingphone_district.entity.Article;
import com.normedex.readingphone_district.entity.Music;
import com.normedex.readingphone_district.entity.Photo;
import com.normedex.readingphone_district.entity.Result;
import com.normedex.readingphone_district.entity.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording and uploading a new reading, and viewing one. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTestSupport {

    /**
     * Base of the results list; the tests add student_id, teacher_id and page parameters.
     */
    private static final String RESULTS = "http://api.reading.example/api/results.json";

    /**
     * Kept so the lifecycle test can close the screen.
     */
    private ActivityController<ReadingActivity> controller;

    private ReadingActivity newReading() {
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                .putExtra("article", gson.fromJson("{\"id\":2,\"title\":\"静夜思\",\"name\":\"古诗2\",\"content\":\"床前明月光\",\"img_url\":\"/pictures/article_2.png\"}", Article.class))
                .putExtra("music", gson.fromJson("{\"id\":1,\"name\":\"月光\",\"file_url\":\"/music/moon.wav\"}", Music.class))
                .putExtra("background", gson.fromJson("{\"id\":1,\"img_url\":\"/pictures/mountain.png\"}", Photo.class))
                .putExtra("role", gson.fromJson("{\"id\":2,\"name\":\"小老师\"}", Role.class));
        controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        ReadingActivity activity = controller.get();
        // Play being enabled with the progress dialog hidden means the screen has finished
        // loading.
        waitUntil(() -> activity.activity_reading_imgPlay.isEnabled() && !activity.progressDialog.isShowing());
        return activity;
    }

    private static void recordFor(ReadingActivity activity, long millis) throws InterruptedException {
        activity.activity_reading_imgRecord.performClick();
        // Real time must pass, since the microphone source supplies samples only as fast as a
        // device would.
        Thread.sleep(millis);
        // Waits until the ripple shows the tone's amplitude, proving samples reached the recorder
        // before it is stopped.
        waitUntil(() -> activity.activity_reading_ripple.getAmplitude() > 0.4f);
        activity.activity_reading_imgRecord.performClick();
    }

    @Test
    public void pupilRecordsUploadsAndComments() throws Exception {
        signIn(1, "xiaoming", false);
        ReadingActivity activity = newReading();

        File cache = activity.getCacheDir(), kept = new File(cache.getPath() + ".kept");
        // A plain file put in place of the cache folder keeps the recording's file from being
        // made, so the first tap only shows the record panel.
        assertTrue(cache.renameTo(kept) && cache.createNewFile()); // no folder for the recording
        activity.activity_reading_imgRecord.performClick();
        assertEquals(View.VISIBLE, activity.activity_reading_lnRecord.getVisibility());
        assertFalse(activity.musicPlayer.isPlaying());
        // The cache folder is put back for the real recording.
        assertTrue(cache.delete() && kept.renameTo(cache));
        Thread.sleep(1000); // a second tap within a second is ignored

        activity.activity_reading_imgRecord.performClick();
        // A real start records and plays the chosen music by its url together.
        assertTrue(activity.lRecorder.isRecording());
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals("/music/moon.wav", activity.musicPlayer.getCurrentUrl());
        waitUntil(() -> activity.activity_reading_ripple.getAmplitude() > 0.4f);
        Thread.sleep(1000);
        activity.activity_reading_imgRecord.performClick();
        assertEquals(View.VISIBLE, activity.activity_reading_lnRecorded.getVisibility());
        File recording = activity.recFile;
        // The length is counted at 32000 bytes a second after a 44-byte header, e.g. 48044 bytes
        // gives 1; about one second of sleep plus the wait must give 1 or 2.
        long seconds = (recording.length() - 44) / 32000;
        assertTrue(seconds >= 1 && seconds <= 2);

        activity.activity_reading_linearUpload.performClick();
        // The comment dialog opens only after the upload succeeds.
        waitUntil(() -> activity.commentDialog.isShowing());
        List<Result> mine = fromServer(RESULTS + "?student_id=1&page=1", new TypeToken<List<Result>>() {}.getType());
        // The newest reading is expected first on page 1, so it must be this upload.
        Result uploaded = mine.get(0);
        assertEquals(activity.resultId, uploaded.id);
        assertEquals(2, uploaded.article.id);
        // The stored file's length must equal the recording's, so the whole file was sent.
        assertEquals(recording.length(), new java.net.URL("http://reading.example" + uploaded.read_aloud_file)
                .openConnection().getContentLengthLong());

        EditText comment = activity.commentDialog.findViewById(R.id.dialog_comment_et);
        View confirm = activity.commentDialog.findViewById(R.id.dialog_comment_btnPositive);
        // An empty comment is refused with a toast.
        confirm.performClick();
        assertEquals(activity.getString(R.string.toast_say_something), ShadowToast.getTextOfLatestToast());
        // A 51-character comment is refused as too long.
        comment.setText(new String(new char[51]).replace('\0', '读'));
        confirm.performClick();
        assertEquals(activity.getString(R.string.toast_say_less), ShadowToast.getTextOfLatestToast());
        comment.setText("第一次朗读");
        confirm.performClick();
        // A valid comment finishes the screen once the server has stored it.
        waitUntil(activity::isFinishing);
        mine = fromServer(RESULTS + "?student_id=1&page=1", new TypeToken<List<Result>>() {}.getType());
        assertEquals("第一次朗读", mine.get(0).comment.comment);
    }

    @Test
    public void playingOnesRecordingResumesAfterAPauseAndRetryStartsOver() throws Exception {
        signIn(1, "xiaoming", false);
        ReadingActivity activity = newReading();
        recordFor(activity, 1000);

        activity.activity_reading_imgPlay.performClick();
        // Play now plays the recorded file instead of the music url.
        assertEquals(activity.recFile, activity.musicPlayer.getCurrentFile());
        // The main looper's clock moves the media position, here by 400 ms of the one-second
        // media.
        ShadowLooper.idleMainLooper(400, MILLISECONDS);
        activity.activity_reading_imgPlay.performClick(); // pause
        int paused = activity.musicPlayer.getCurrentPosition();
        assertTrue(paused >= 400 && paused < 1000);
        activity.activity_reading_imgPlay.performClick(); // play again
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals(paused, activity.musicPlayer.getCurrentPosition());
        // Idling past the end means the next play starts again from position 0.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS); // to its end
        activity.activity_reading_imgPlay.performClick(); // plays it from the start
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals(0, activity.musicPlayer.getCurrentPosition());

        // Retry returns to the record panel for a new take.
        activity.activity_reading_linearRetry.performClick();
        assertEquals(View.VISIBLE, activity.activity_reading_lnRecord.getVisibility());

        Thread.sleep(1000);
        activity.activity_reading_imgRecord.performClick();
        // Destroy must stop both the recording and the music.
        controller.pause().stop().destroy(); // closing the screen ends the recording and the music
        assertFalse(activity.lRecorder.isRecording());
        assertFalse(activity.musicPlayer.isPlaying());
    }

    /** The reading with this id in the list that the server answers to a GET of listUrl. */
    private static Result onServer(String listUrl, int id) throws Exception {
        List<Result> results = fromServer(listUrl, new TypeToken<List<Result>>() {}.getType());
        // get() fails the test if no reading has that id.
        return results.stream().filter(r -> r.id == id).findFirst().get();
    }

    private ReadingActivity viewReading(String listUrl, int id) throws Exception {
        // The result extra puts the screen in viewing mode, with no article or music extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class).putExtra("result", onServer(listUrl, id));
        ReadingActivity activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        waitUntil(() -> activity.activity_reading_imgPlay.isEnabled() && !activity.progressDialog.isShowing());
        return activity;
    }

    private static void shareOn(ReadingActivity activity, int platform) {
        activity.activity_reading_imgShare.performClick();
        // The share sheet is the bottom-sheet library's grid of menu items.
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < sheet.getAdapter().getCount(); i++)
            if (((MenuItem) sheet.getAdapter().getItem(i)).getItemId() == platform)
                sheet.performItemClick(null, i, platform);
    }

    @Test
    public void pupilPlaysPraisesAndSharesAReading() throws Exception {
        signIn(1, "xiaoming", false);
        // Reading 1 has already been rated, so the rater's name shows.
        ReadingActivity activity = viewReading(RESULTS + "?student_id=1", 1);
        assertEquals("wanglaoshi", activity.activity_reading_tvRater.getText().toString());

        activity.activity_reading_imgPlay.performClick();
        assertEquals("/uploads/seed_1.wav", activity.musicPlayer.getCurrentUrl());
        assertTrue(activity.musicPlayer.isPlaying());
        activity.activity_reading_imgPlay.performClick();
        assertFalse(activity.musicPlayer.isPlaying());
        // A user move of the seek bar while paused seeks the player to 500 ms.
        activity.onProgressChanged(activity.activity_reading_sb, 500, true);
        ShadowLooper.idleMainLooper();
        assertEquals(500, activity.musicPlayer.getCurrentPosition());
        activity.activity_reading_imgPlay.performClick(); // plays on from where it was moved to
        ShadowLooper.idleMainLooper();
        assertEquals(500, activity.musicPlayer.getCurrentPosition());
        activity.activity_reading_imgMusic.performClick(); // a saved reading has no music of its own

        activity.activity_reading_linearPrise.performClick();
        // The toast confirms the praise; the server then reports it praised with count 3.
        waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        Result praised = onServer(RESULTS + "?student_id=1", 1);
        assertTrue(praised.is_praised);
        assertEquals(3, praised.praise);

        shareOn(activity, R.id.action_share_qq);
        assertTrue(Platform.lastShared instanceof QQ);
        // The share title is the reading's article title, and its url carries the result id.
        assertEquals("春晓", Platform.lastShared.sharedParams.title);
        assertTrue(Platform.lastShared.sharedParams.url.endsWith("result_id=1"));

        activity.onProgressChanged(activity.activity_reading_sbVolume, 3, true);
        // The volume bar sets the music stream volume directly.
        assertEquals(3, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sharingATeachersReadingNamesTheTeacher() throws Exception {
        signIn(2, "xiaohong", false);
        // Reading 4 from the weekly rank list is a teacher's, so the Weibo text names the teacher.
        ReadingActivity activity = viewReading("http://api.reading.example/api/rank.json?rank_list=week&student_id=2", 4);
        shareOn(activity, R.id.action_share_weibo);
        assertTrue(Platform.lastShared instanceof SinaWeibo);
        assertEquals("wanglaoshi", Platform.lastShared.sharedParams.text);
    }

    @Test
    public void teacherRatesAPupilsReading() throws Exception {
        signIn(3, "wanglaoshi", true);
        ReadingActivity activity = viewReading(RESULTS + "?teacher_id=3", 3);
        // An unrated reading shows the check label to a teacher.
        assertEquals(activity.getString(R.string.check), activity.activity_reading_tvNoRate.getText().toString());

        activity.activity_reading_linearNoRate.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.view_rate_rb)).setRating(4);
        // Confirming the dialog sends the rating, and the committed toast marks its success.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> activity.getString(R.string.toast_committed).equals(ShadowToast.getTextOfLatestToast()));
        // After rating, the rated panel is shown.
        assertEquals(View.VISIBLE, activity.activity_reading_linearRate.getVisibility());

        Result rated = onServer(RESULTS + "?teacher_id=3", 3);
        assertEquals(4, rated.rate);
        // The server records the rating and the teacher who gave it.
        assertEquals("wanglaoshi", rated.checker.teacher_name);
    }
}
