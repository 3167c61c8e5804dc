/*
 * Robolectric test of CtrLoadingView's two states. While loading, the image is shown with an
 * animation and the error panel is hidden; on error, the image is hidden with its animation
 * cleared and a prompt is shown. Tapping the error panel calls the reload listener, and hide()
 * hides the whole view.
 */
package com.talnetec.zytec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtrLoadingViewTest {

    @Test
    public void showsLoadingOrAnErrorThatReloadsOnATap() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CtrLoadingView view = new CtrLoadingView(activity, null);
        activity.setContentView(view);
        int[] reloads = {0};
        view.setOnReloadListener(() -> reloads[0]++);
        // The error panel is the prompt's parent view; it is the one whose visibility changes and
        // that takes the reload tap.
        View error = (View) view.tvPromptView.getParent();

        view.showForLoading();
        assertEquals(View.VISIBLE, view.ivLoading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertNotNull(view.ivLoading.getAnimation());

        view.showForError("网络异常");
        assertEquals(View.GONE, view.ivLoading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("网络异常", view.tvPromptView.getText().toString());
        assertNull(view.ivLoading.getAnimation());
        // Without an argument, the default retry prompt is shown.
        view.showForError();
        assertEquals("加载失败，点击重试", view.tvPromptView.getText().toString());
        error.performClick();
        assertEquals(1, reloads[0]);

        view.hide();
        assertEquals(View.GONE, view.getVisibility());
    }
}
