/*
 * Tests the profile-completion screen: its four rows, their required marks and the editors they
 * open, the OK button's check for empty required rows, and the left button's logout. It also
 * covers saving a city picked through the province and city choosers before MainActivity opens.
 * The test registers itself on the default EventBus around each test to collect
 * OnCurrentUserModifiedEvent.
 */
package com.talnetec.zytec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.ui.message.event.OnCurrentUserModifiedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FillInPersonalProfileActivityTest {
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(OnCurrentUserModifiedEvent e) {
        posted.add(e);
    }

    /**
     * Reduces the next started intent to its simple class name plus its contact_mode extra, or 0
     * when the extra is absent; for example ContactActivity1. It returns null when nothing was
     * started. getNextStartedActivity removes the intent it returns, so each call sees only later
     * starts.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getIntExtra("contact_mode", 0);
    }

    /**
     * Row i sits at child 2 * i of the container; only even children are read or clicked.
     */
    private static String row(LinearLayout rows, int i, int id) {
        return ((TextView) rows.getChildAt(2 * i).findViewById(id)).getText().toString();
    }

    private static FillInPersonalProfileActivity fillIn() {
        return Robolectric.buildActivity(FillInPersonalProfileActivity.class).setup().get();
    }

    private static View area(Activity a, int position) {
        ListView lv = a.findViewById(R.id.lv_area); // 0 is the list header
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void anEmptyRequiredRowIsNamedOnOkEachRowOpensItsEditorAndTheLeftButtonLogsOut() throws Exception {
        TestSupport.login("20160002", "654321");
        FillInPersonalProfileActivity f = fillIn();
        LinearLayout rows = f.findViewById(R.id.ll_container);
        String shown = "";
        // Records each row's required mark and label, clicks the row, and records the editor it
        // opened. The expected string shows region, counselor and head teacher as required, with
        // the two contact rows opening ContactActivity with contact_mode 1 and 2, and the mobile
        // row as optional.
        for (int i = 0; i < 4; i++) {
            shown += row(rows, i, R.id.tv_personal_profile_perfection_required_sign)
                    + row(rows, i, R.id.tv_personal_profile_perfection_label) + "|";
            rows.getChildAt(2 * i).performClick();
            shown += next(f) + "|";
        }
        assertEquals("*地区|ProvinceChooserActivity0|*辅导员|ContactActivity1|*班主任|ContactActivity2|"
                + "手机号|BindMobileActivity0|", shown);

        // OK with the region empty shows a toast naming that row and starts nothing.
        f.findViewById(R.id.tv_header_right).performClick();
        assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(next(f));

        // The left button logs out: the stored user, the login flag and the token are all cleared,
        // and LoginActivity opens.
        f.findViewById(R.id.tv_header_left).performClick();
        assertEquals("LoginActivity0", next(f));
        assertNull(UserDao.getInstance().getLoginedUser());
        assertFalse(AppLocalCache.isLogin());
        assertNull(AppLocalCache.getToken());
    }

    @Test
    public void okOpensMainAndSavesAPickedCityFirst() throws Exception {
        TestSupport.login("20160001", "123456");
        // For user 20160001 with nothing changed, OK opens MainActivity and records that the
        // prompt is no longer needed.
        FillInPersonalProfileActivity unchanged = fillIn();
        unchanged.findViewById(R.id.tv_header_right).performClick();
        assertTrue(unchanged.isFinishing()); // at once, with no request
        assertEquals("MainActivity0", next(unchanged));
        assertTrue(AppLocalCache.isNoLongerPromptFillInPersonalProfile());

        FillInPersonalProfileActivity f = fillIn();
        LinearLayout rows = f.findViewById(R.id.ll_container);
        rows.getChildAt(0).performClick();
        Activity p = Robolectric.buildActivity(ProvinceChooserActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
        // One header row plus ten provinces.
        assertEquals(1 + 10, ((ListView) p.findViewById(R.id.lv_area)).getCount()); // the asset's provinces
        area(p, 4).performClick(); // 江苏
        Activity c = Robolectric.buildActivity(CityChooserActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        area(c, 2).performClick(); // 苏州
        // Once the city chooser confirms and finishes, the profile screen's first row shows the
        // province and city.
        c.findViewById(R.id.tv_header_right).performClick();
        assertTrue(c.isFinishing());
        assertEquals("江苏 苏州", row(rows, 0, R.id.tv_personal_profile_perfection_value));

        // With a city picked, OK saves it first, so the test waits for the screen to finish. Both
        // the cached user and the server's record must then hold 苏州, and exactly one event must
        // have been posted.
        f.findViewById(R.id.tv_header_right).performClick();
        TestSupport.waitFor("the save", f::isFinishing);
        assertEquals("MainActivity0", next(f));
        assertEquals("苏州|苏州", App.getCurrentUser().getCity() + "|" + UserBiz.detail().getUser().getCity());
        assertEquals(1, posted.size()); // OnCurrentUserModifiedEvent, after the save only
    }
}
