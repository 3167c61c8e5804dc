/*
 * Starts the app at WelcomeActivity and checks where it goes. Without a login it opens
 * LoginActivity, whose hints and button text are checked; after TestSupport.login it opens
 * MainActivity. Robolectric records started intents instead of running them, so the next screen is
 * read from the shadow and built by hand with that intent.
 */
package com.talnetec.zytec.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void loggedOutStartShowsTheLoginScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText account = login.findViewById(R.id.edt_account);
        EditText password = login.findViewById(R.id.edt_password);
        assertEquals("请输入学号/工号", account.getHint().toString());
        assertEquals("请输入密码", password.getHint().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void loggedInStartOpensTheMainScreen() throws Exception {
        // login stores the token, the user and the login flag in the local cache. That is the only
        // setup this test adds to the logged-out case above.
        TestSupport.login("20160001", "123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
