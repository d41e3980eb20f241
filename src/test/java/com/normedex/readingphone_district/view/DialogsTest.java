/*
 * Uses the three view helpers as a caller would, on a plain Activity, and checks what each hands
 * back. RateDialog sends a star count to its listener only when the count is above zero.
 * UpdateDialog shows an Update's changelog and opens its install URL. VolumePopup's vertical seek
 * bar maps a touch position to the music stream volume.
 */
package com.normedex.readingphone_district.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.normedex.firimupdate.entity.Update;
import com.normedex.readingphone_district.AppTestSupport;
import com.normedex.readingphone_district.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RateDialog, UpdateDialog and VolumePopup, each used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTestSupport {

    /**
     * JUnit makes a new test instance per method, so each test gets its own started Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void rateDialogRefusesZeroStarsAndHandsOnWholeStars() {
        List<Integer> rated = new ArrayList<>();
        RateDialog dialog = new RateDialog(activity);
        dialog.setOnRateSelectedListener((source, rating) -> rated.add(rating));
        dialog.show();
        // With zero stars the positive button shows a toast and leaves the listener uncalled.
        dialog.findViewById(R.id.dialog_rate_btnPositive).performClick();
        assertEquals(activity.getString(R.string.toast_rate_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(rated.isEmpty());

        // Three stars reach the listener as the integer 3.
        dialog.dialog_rate_rb.setRating(3);
        dialog.findViewById(R.id.dialog_rate_btnPositive).performClick();
        assertEquals(List.of(3), rated);
    }

    @Test
    public void updateDialogShowsTheChangelogAndOpensTheInstallUrl() {
        Update update = new Update();
        update.changelog = "修复了录音";
        update.installUrl = "http://reading.example/install";
        UpdateDialog dialog = new UpdateDialog(activity);
        dialog.setUpdate(update);
        dialog.show();
        assertEquals("修复了录音", dialog.dialog_update_tv.getText().toString());

        // The positive button starts an ACTION_VIEW intent on installUrl and dismisses the dialog.
        dialog.findViewById(R.id.dialog_update_btnPositive).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://reading.example/install", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void volumePopupsSeekBarSetsTheMusicVolume() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        VolumePopup popup = new VolumePopup(activity, parent);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        VerticalSeekBar seekBar = popup.getContentView().findViewById(R.id.popup_volume_seekbar);
        // Sizing the bar by hand gives touches a known 300-pixel height to map onto progress.
        seekBar.layout(0, 0, 40, 300);

        long now = SystemClock.uptimeMillis();
        // The vertical bar counts from the bottom, so y = 75 in a 300-pixel bar gives (300 - 75) /
        // 300 = 0.75.
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 75, 0)); // three quarters up
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is that fraction of the stream maximum, rounded; a maximum of 15 would give
        // 11.25, so 11.
        assertEquals(Math.round(max * 0.75f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Math.round(max * 0.75f), seekBar.getProgress());
    }
}
