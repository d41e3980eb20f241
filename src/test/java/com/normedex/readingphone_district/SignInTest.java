/*
 * Signs a pupil in through the login screen and checks both the successful path and the failing
 * ones. The successful test types the seeded name and password, clicks login and waits for the
 * screen to finish, since the answer arrives off the main thread. It then starts MainActivity from
 * the exact intent that login started. The second test covers an empty field, which fails locally
 * with a toast, and a wrong password, whose 401 from the server reaches the user the same way.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.widget.ListView;

import com.normedex.readingphone_district.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher signs a seeded pupil in and reaches the main screen with its lists. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void seededPupilSignsInAndReachesTheMainScreen() {
        // setupActivity drives create, start and resume, so the fields and the button exist before
        // any text is set.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.activity_login_etName.setText("xiaoming");
        login.activity_login_etPassword.setText("1234");
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        // The login request is asynchronous, so the test polls until the activity finishes itself
        // rather than asserting right away.
        waitUntil(login::isFinishing);

        assertEquals("xiaoming", MyApplication.currentUser.name);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the started intent rather than a bare one passes on whatever
        // extras login added.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ListView hotList = main.get().findViewById(R.id.page_hot_lv);
        // More than two rows means the first page of data arrived, not just a fixed header.
        waitUntil(() -> hotList.getAdapter() != null && hotList.getAdapter().getCount() > 2);
    }

    @Test
    public void emptyFieldGivesAToastAndAWrongPasswordTheServerError() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.activity_login_etName.setText("xiaoming");
        // The password is still empty here, so the click must fail locally with a toast and send
        // no request.
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertEquals(login.getString(R.string.toast_login_empty), ShadowToast.getTextOfLatestToast());

        login.activity_login_etPassword.setText("wrong");
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        // The toast carries the server's status code, so waiting for "401" proves the request went
        // out and failed.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("401"));
        // A failed sign-in must leave currentUser unset and keep the login screen open.
        assertNull(MyApplication.currentUser);
        assertFalse(login.isFinishing());
    }
}
