/*
 * Runs ScanActivity's manual-entry row under Robolectric and checks where each code leads. The
 * scan helper builds the activity, types a code and clicks submit. The tests then read the next
 * started intent, the latest toast and whether the activity is finishing. Web codes open
 * WebActivity with the URL that follows the prefix. A pay code reaches PayActivity. Blank,
 * unmatched or unknown codes open nothing.
 */
package com.talnetec.zytec.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.ui.my.wallet.PayActivity;
import com.talnetec.zytec.util.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static Activity scan(String code) {
        Activity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The first child of the scanner view is taken to be a row: child 0 is the text field and
        // child 1 the button that submits it. Any other layout makes these casts fail.
        ViewGroup row = (ViewGroup) ((ViewGroup) s.findViewById(R.id.scanner_view)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(code);
        row.getChildAt(1).performClick();
        return s;
    }

    private static void assertOpensWeb(String code, String url) {
        Activity s = scan(code);
        // getNextStartedActivity consumes the intent it returns, so every call moves on to the
        // next started screen.
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void scannedCodesOpenTheirScreens() {
        String page = AppConfig.SERVER_HOST + "web/news";
        assertOpensWeb("ZY:TCH:OPEN_URL:" + page, page);
        assertOpensWeb("ZY:TCH:FRESHMAN:REGISTER:STICKER:" + page + "?s=1", page + "?s=1");
        assertOpensWeb("ZY:TCH:FRESHMAN:REGISTER:SCAN:" + page + "?s=2", page + "?s=2");

        // The four comma-separated fields must reach PayActivity, which shows them one per line.
        // The null check that follows shows that exactly one screen was started.
        Activity s = scan("ZY:TCH:IMMU:PAY:A01,12.50,一食堂,T9");
        Intent pay = shadowOf(s).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertNull(shadowOf(s).getNextStartedActivity());
        Activity shown = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("A01\n12.50\n一食堂\nT9", ((TextView) shown.findViewById(R.id.tv_wallet_message)).getText().toString());
        assertTrue(s.isFinishing());
    }

    @Test
    public void codesThatOpenNoScreen() throws Exception {
        // Whitespace-only input is ignored: the activity stays open and no toast appears.
        Activity s = scan("  ");
        assertFalse(s.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        s = scan("ZY:TCH:FRESHMAN:CONFIRM:2016");
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());

        Activity f = scan("FRESHMAN:2016");
        // This code finishes the activity only later, so the test waits for that instead of
        // asserting at once.
        TestSupport.waitFor("freshman code", f::isFinishing);
        assertNull(shadowOf(f).getNextStartedActivity());

        s = scan("http://example.com/not-ours");
        // A code with no known prefix shows the unknown-code toast and closes the scanner.
        assertEquals(s.getString(R.string.ui_unknown_qr_code), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
