package com.normedex.readingphone_district;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.Gson;
import com.normedex.readingphone_district.entity.User;
import com.normedex.readingphone_district.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.junit.BeforeClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReadingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in reading server and lets the main looper run while a request is under way.
 */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        ReadingServer.start();
    }

    /** Every media source plays for one second; the microphone gives a half-scale 440 Hz tone. */
    @Before
    public void fakeDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long samples;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, samples++)
                    buffer[offset + i] = (short) (16384 * Math.sin(2 * Math.PI * 440 * samples / 16000));
                try {
                    Thread.sleep(size / 16); // as long as a microphone takes to give them
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void signOut() {
        MyApplication.currentUser = null;
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the server answers to a GET of url. */
    public static <T> T fromServer(String url, Type type) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
    }

    /**
     * Scrolls to the end while the server refuses the user, then as the pupil again until the next
     * page has loaded; a refusal still under way when the pupil signs in is scrolled past too.
     */
    public static void failOnceThenScroll(ListView list, int id, String name, BooleanSupplier loaded) {
        signIn(99, "nobody", false); // an account the server does not know
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> (list.getContext().getString(R.string.server_error_) + 404).equals(ShadowToast.getTextOfLatestToast()));
        signIn(id, name, false);
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return loaded.getAsBoolean();
        });
    }

    /** The activity's first fragment of that type. */
    public static <T> T fragmentOf(FragmentActivity activity, Class<T> type) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** Signs a seeded user in as the app does after its login answer. */
    public static void signIn(int id, String name, boolean isTeacher) {
        MyApplication.currentUser = new Gson().fromJson(
                "{\"id\":" + id + ",\"name\":\"" + name + "\",\"is_teacher\":" + isTeacher + "}", User.class);
    }
}
