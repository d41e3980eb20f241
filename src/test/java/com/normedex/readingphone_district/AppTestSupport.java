package com.normedex.readingphone_district;

import android.os.Looper;

import com.google.gson.Gson;
import com.normedex.readingphone_district.entity.User;
import com.normedex.readingphone_district.util.MyApplication;

import org.junit.After;
import org.junit.BeforeClass;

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

    /** Signs a seeded user in as the app does after its login answer. */
    public static void signIn(int id, String name, boolean isTeacher) {
        MyApplication.currentUser = new Gson().fromJson(
                "{\"id\":" + id + ",\"name\":\"" + name + "\",\"is_teacher\":" + isTeacher + "}", User.class);
    }
}
