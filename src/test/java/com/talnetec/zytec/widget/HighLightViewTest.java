/*
 * Robolectric test of HighLightView, an overlay that dims everything except a circle over a target
 * view and takes taps only inside that circle. The target is a 200x80 view placed at margins
 * 60,300. Its window position gives the circle's center, and the radius is 40. The overlay is
 * drawn into a bitmap on its own to check clear and dimmed pixels, and then inside the window to
 * check that the target shows through. Taps are sent as raw touch events at points inside and
 * outside the circle.
 */
package com.talnetec.zytec.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels in the Bitmaps that the assertions
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighLightViewTest {

    /**
     * A DOWN and an UP at the same point 50 ms apart, sent straight to the view without going
     * through the window.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dimsAllButACircleOnTheTargetAndTakesTapsInIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 80);
        lp.leftMargin = 60;
        lp.topMargin = 300;
        root.addView(target, lp);
        activity.setContentView(root);
        // Running the main looper lays out the target, so getLocationInWindow returns its real
        // position.
        shadowOf(Looper.getMainLooper()).idle();

        HighLightView overlay = new HighLightView(activity, target);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int cx = at[0] + 100, cy = at[1] + 40; // radius 40, the shorter half side
        // The overlay reaches 200 px past the center on the right and bottom, so both the hole and
        // dimmed area lie inside the bitmap.
        overlay.layout(0, 0, cx + 200, cy + 200);
        Bitmap shot = Bitmap.createBitmap(cx + 200, cy + 200, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shot));
        // 0 and 35 px from the center lie within radius 40 and stay fully clear. 45 px and the
        // corner lie outside and get 0x64000000, black at alpha 100.
        assertEquals(0, shot.getPixel(cx, cy));
        assertEquals(0, shot.getPixel(cx + 35, cy));
        assertEquals(0x64000000, shot.getPixel(cx + 45, cy));
        assertEquals(0x64000000, shot.getPixel(5, 5));
        // in the window the hole shows the target under it
        target.setBackgroundColor(0xFF00FF00);
        View window = activity.getWindow().getDecorView();
        ((ViewGroup) window).addView(overlay, cx + 200, cy + 200);
        shadowOf(Looper.getMainLooper()).idle();
        shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Drawn in the window, the hole's center shows the green target underneath.
        assertEquals(0xFF00FF00, shot.getPixel(cx, cy));

        int[] clicks = {0};
        overlay.setCallBack(() -> clicks[0]++);
        // 60 px right of center is outside the radius of 40, so no callback. At (+20, -20) the
        // distance is about 28.3, inside the circle, so there is exactly one call.
        tap(overlay, cx + 60, cy);
        assertEquals(0, clicks[0]);
        tap(overlay, cx + 20, cy - 20);
        assertEquals(1, clicks[0]);
    }
}
