package com.talnetec.zytec.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.ui.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start. It starts the stand-in server (with its seed data) and the MQTT broker,
 * launches WelcomeActivity under Robolectric, follows it to the screen it opens, prints that
 * screen's texts and writes a PNG screenshot. Its name does not match Surefire's default includes,
 * so `mvn -B test` skips it; `mvn -B test -Dtest=Launcher [-Dlauncher.out=shot.png]` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestSupport.server();
        TestSupport.broker();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Robolectric only records the started intent. The next screen is built from that same
        // intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view gets a size. createBitmap rejects a zero
        // width or height.
        Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("[launcher] WelcomeActivity opened " + screen.getName());
        dump(root);
        // The default path is relative to the working directory.
        String out = System.getProperty("launcher.out", "target/launcher.png");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[launcher] wrote " + out);
    }

    /**
     * Skips INVISIBLE and GONE subtrees. An empty text prints its hint in parentheses, "(null)"
     * when it has none.
     */
    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println("[launcher]   " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
