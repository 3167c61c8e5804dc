/*
 * Drives the home screen apps end to end under Robolectric: asset search and scanning, the cloud
 * disk browser and file picker, and the timetable screens. Each helper builds an activity and uses
 * TestSupport.waitFor until asynchronous loads reach the views. It then taps views, dialog items
 * or list rows and checks the next started intent or the screen built from it. setUp registers the
 * test instance on the default EventBus and tearDown unregisters it, so onEvent keeps the last
 * picked-files event in the event field for the picker tests.
 */
package com.talnetec.zytec.ui.home.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.AssetsManageBiz;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.TimeTableDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.home.app.asset_manage.AssetCreateActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.AssetDetailActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.AssetListActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.AssetSearchActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.ScannerAssetActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.zytec.ui.home.app.cloud_disk.ChooseCloudFileActivity;
import com.talnetec.zytec.ui.home.app.cloud_disk.MyCloudFileActivity;
import com.talnetec.zytec.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.zytec.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.zytec.ui.home.app.timetable.TimeTableActivity;
import com.talnetec.zytec.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.zytec.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.zytec.ui.teaching.teacher.TeacherDetailActivity;
import com.talnetec.zytec.widget.ScannerView;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home apps through their screens. The stand-in dates the seed term 2026-2027/1 around today.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAppsTest {
    /**
     * ROOT and FOLDER are the name lists, in List.toString form, that shows waits for: the cloud
     * disk root and the folder opened from it.
     */
    private static final String ROOT = "[我的文档, 照片, readme.txt]";
    private static final String FOLDER = "[高数笔记.txt, 作业1.doc]";
    /**
     * Set only by onEvent; JUnit makes a new instance for each test method, so it starts null and
     * stays null when nothing is posted.
     */
    private OnSelectedCloudFileOkEvent event;

    @Subscribe
    public void onEvent(OnSelectedCloudFileOkEvent e) {
        event = e;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Registering before any screen is built means a picker's post is seen; the unregister in
        // tearDown keeps an old instance from catching a later test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Robolectric keeps the latest shown AlertDialog; the helpers compare it by identity to tell
     * that a tap opened a new one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AssetSearchActivity assetSearch() throws Exception {
        AssetSearchActivity a = Robolectric.buildActivity(AssetSearchActivity.class).setup().get();
        // A click listener on tv_search is taken as the sign that the form has loaded, so later
        // taps are not made on a half-built form.
        TestSupport.waitFor("the form", () -> a.findViewById(R.id.tv_search).hasOnClickListeners());
        return a;
    }

    /** Taps the view and picks the item of the list it opens; returns the list. */
    private static String pick(Activity a, int viewId, String item) throws Exception {
        // The dialog left from an earlier pick is kept so the wait can tell a newly opened dialog
        // from it.
        AlertDialog before = dialog();
        a.findViewById(viewId).performClick();
        TestSupport.waitFor("a list", () -> dialog() != before);
        // Every item is copied once, so the index to click and the returned string come from the
        // same snapshot; an item that is not offered gives indexOf -1.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < dialog().getListView().getCount(); i++) {
            items.add(dialog().getListView().getItemAtPosition(i));
        }
        shadowOf(dialog()).clickOnItem(items.indexOf(item));
        // For the department row this is "[计算机学院, 外国语学院]", which the caller compares.
        return items.toString();
    }

    /** Searches, opens the last asset found, returns the sn of each. */
    private static String search(Activity a) throws Exception {
        a.findViewById(R.id.tv_search).performClick();
        // The shadow queues the intent the tap started; the list activity is then built from that
        // intent by hand, since Robolectric does not launch it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        ListView lv = Robolectric.buildActivity(AssetListActivity.class, intent).setup().visible().get()
                .findViewById(R.id.lv_asset);
        TestSupport.waitFor("the assets", () -> lv.getItemAtPosition(0) != null);
        List<String> sns = new ArrayList<>();
        // Counting stops at the first row that is not an Asset. With two assets sns has size 2 and
        // the click goes to position 1, the last asset.
        for (int i = 0; i < lv.getCount() && lv.getItemAtPosition(i) instanceof Asset; i++) {
            sns.add(((Asset) lv.getItemAtPosition(i)).getSn());
        }
        shadowOf(lv).performItemClick(sns.size() - 1);
        // The detail intent comes from the list activity, the ListView's context, not from the
        // search form.
        Intent detail = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        TextView sn = Robolectric.buildActivity(AssetDetailActivity.class, detail).setup().get().findViewById(R.id.tv_value);
        assertEquals(sns.get(sns.size() - 1), sn.getText().toString());
        return sns.toString();
    }

    @Test
    public void assetSearchListsTheMatchingAssetsAndOpensOne() throws Exception {
        // The login result goes through Gson into a JSONObject so a field can be dropped before a
        // User is rebuilt from it.
        JSONObject user = new JSONObject(new Gson().toJson(TestSupport.login("T001", "teacher1")));
        user.remove("college"); // without a college the user picks the department
        // The changed user becomes the cached user the search form reads when it opens.
        App.updateCacheUser(new User(user, true));
        AssetSearchActivity a = assetSearch();
        // Until a department is picked, the integrator row only shows a toast, and the building
        // row needs an area first.
        a.findViewById(R.id.tv_integrator).performClick();
        assertEquals(a.getString(R.string.please_choose_dept), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_building_click).performClick();
        assertEquals(a.getString(R.string.please_choose_area), ShadowToast.getTextOfLatestToast());

        assertEquals("[计算机学院, 外国语学院]", pick(a, R.id.tv_ssbm, "计算机学院"));
        assertEquals("[华信集成, 网联科技]", pick(a, R.id.tv_integrator, "华信集成"));
        pick(a, R.id.tv_area_click, "东区");
        pick(a, R.id.tv_building_click, "1号楼");
        pick(a, R.id.tv_in_service_click, "有");
        // fetched once: a second tap shows the list at once, the choice checked
        AlertDialog before = dialog();
        a.findViewById(R.id.tv_integrator).performClick();
        // The second tap gives a new dialog instance whose checked row is 0, the integrator picked
        // above.
        assertNotSame(before, dialog());
        assertEquals(0, dialog().getListView().getCheckedItemPosition());

        // Both assets match at first; filtering on 无 for the image leaves one. Each search opens
        // the last row found.
        assertEquals("[ZC0001, ZC0002]", search(a));
        pick(a, R.id.tv_have_image_click, "无");
        assertEquals("[ZC0002]", search(a));
    }

    /**
     * Logs in, opens the search form and taps its header button, which starts the scanner. The
     * code is handed to ScannerView.deliver as if it had been scanned, and the scanner's later
     * finishing and next intent show the outcome.
     */
    private static ScannerAssetActivity scan(String user, String password, String code) throws Exception {
        TestSupport.login(user, password);
        AssetSearchActivity a = assetSearch();
        a.findViewById(R.id.tv_header_right).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        ScannerAssetActivity s = Robolectric.buildActivity(ScannerAssetActivity.class, intent).setup().get();
        ((ScannerView) s.findViewById(R.id.scanner_view)).deliver(code);
        return s;
    }

    @Test
    public void assetScanOpensAKnownAssetCreatesAnUnknownOneOrShowsTheFailure() throws Exception {
        ScannerAssetActivity known = scan("T001", "teacher1", "ZC0003");
        // The search option in the scanner's intent was filled by the form; only its department is
        // set.
        AssetSearchOption so = (AssetSearchOption) known.getIntent().getSerializableExtra("asset_search_option");
        // only the department, locked to the user's college
        assertEquals("计算机学院||", so.getDept() + "|" + so.getArea() + "|" + so.getInServiceMark());
        // Once a known code is found the scanner finishes, and its next intent carries the asset
        // under "asset_obj".
        TestSupport.waitFor("the asset", known::isFinishing);
        assertEquals("交换机", ((Asset) shadowOf(known).getNextStartedActivity().getSerializableExtra("asset_obj")).getName());

        ScannerAssetActivity unknown = scan("T001", "teacher1", "ZC0100");
        TestSupport.waitFor("the prompt", () -> dialog() != null);
        // An unknown code raises a prompt; after the positive button the message is read from the
        // same latest dialog.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(known.getString(R.string.record_not_exist_prompt_record, "ZC0100"), shadowOf(dialog()).getMessage());
        TestSupport.waitFor("the form", unknown::isFinishing);
        // Accepting finishes the scanner and starts the create form with the department already
        // filled.
        Intent intent = shadowOf(unknown).getNextStartedActivity();
        AssetCreateActivity create = Robolectric.buildActivity(AssetCreateActivity.class, intent).setup().get();
        assertEquals("计算机学院", ((EditText) create.findViewById(R.id.edt_asset_dept)).getText().toString());
        ((EditText) create.findViewById(R.id.edt_asset_name)).setText("新显示器");
        create.findViewById(R.id.tv_header_right).performClick();
        TestSupport.waitFor("the new asset", create::isFinishing);
        // Reading back through AssetsManageBiz.findAssetsBySn shows the saved name reached the
        // server.
        assertEquals("新显示器", AssetsManageBiz.findAssetsBySn("ZC0100").getName());

        ScannerAssetActivity student = scan("20160002", "654321", "ZC0101"); // may not edit
        TestSupport.waitFor("the failure", student::isFinishing);
        // The failure is only a toast, and no screen is started.
        assertEquals("资产不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(student).getNextStartedActivity());
    }

    /** The list on top: the last pushed fragment's, else the root list. */
    private static ListView top(Activity a) {
        ViewGroup container = a.findViewById(R.id.fl_fragemnt_container);
        // The last child of the container is the view of the most recently pushed fragment; when
        // it has no R.id.lv, the activity's own list is used.
        ListView lv = container.getChildAt(container.getChildCount() - 1).findViewById(R.id.lv);
        return lv != null ? lv : a.findViewById(R.id.lv);
    }

    private static CloudNode node(Activity a, int row) {
        // The CloudNode is read from the row tag stored under
        // R.string.convertview_clicklistener_tag; rows without that tag give null and are skipped
        // by shows and tap.
        return (CloudNode) top(a).getChildAt(row).getTag(R.string.convertview_clicklistener_tag);
    }

    /** Waits until the rows on top show these names. */
    private static void shows(Activity a, String names) throws Exception {
        // Only child views on screen are compared, not all adapter items, in List.toString form
        // such as ROOT; "[]" means no tagged row is shown.
        TestSupport.waitFor(names, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < top(a).getChildCount(); i++) {
                if (node(a, i) != null) {
                    shown.add(node(a, i).getName());
                }
            }
            return shown.toString().equals(names);
        });
    }

    private static void tap(Activity a, String name) {
        // Every visible row with that name is clicked; a name not shown clicks nothing and raises
        // no error.
        for (int i = 0; i < top(a).getChildCount(); i++) {
            if (node(a, i) != null && node(a, i).getName().equals(name)) {
                top(a).getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void cloudDiskSignsInBrowsesSearchesAndOpensAFile() throws Exception {
        TestSupport.login("20160001", "123456");
        // A wrong saved password makes the first load fail, so the error view, child 1 of
        // prompt_view, appears.
        AppLocalCache.savePassword("wrong");
        MyCloudFileActivity a = Robolectric.buildActivity(MyCloudFileActivity.class).setup().visible().get();
        View error = ((ViewGroup) a.findViewById(R.id.prompt_view)).getChildAt(1);
        TestSupport.waitFor("the error view", error::isShown);
        // The right password is restored before the error view is tapped to reload.
        AppLocalCache.savePassword("123456");
        error.performClick(); // reload
        shows(a, ROOT);
        tap(a, "我的文档");
        shows(a, FOLDER);
        tap(a, "作业1.doc");
        TestSupport.waitFor("the viewer", () -> shadowOf(a).peekNextStartedActivity() != null);
        // Opening a file starts a viewer whose data string is a URL; its content is read with
        // URL.openStream and compared as UTF-8 text.
        try (InputStream in = new URL(shadowOf(a).getNextStartedActivity().getDataString()).openStream()) {
            assertEquals("作业一：习题 1.1 第 1-5 题。", new String(in.readAllBytes(), "UTF-8"));
        }
        // Back pops the folder and returns to the root list.
        a.onBackPressed();
        shows(a, ROOT);

        // The search view shows no rows until a word is sent with the keyboard's search action.
        a.findViewById(R.id.ll_search).performClick();
        shows(a, "[]");
        EditText word = a.findViewById(R.id.edt_cloud_search);
        word.setText("作业");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(a, "[作业1.doc]");
        a.onBackPressed();
        shows(a, ROOT);
        // Back at the root with no search or folder open finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        Intent teacher = new Intent().putExtra("key_int", 3); // T001's courseware
        MyCloudFileActivity c = Robolectric.buildActivity(MyCloudFileActivity.class, teacher).setup().visible().get();
        shows(c, "[高等数学课件, 数据结构课件]");
        tap(c, "高等数学课件");
        shows(c, "[第一章 函数与极限.pdf, 第二章 导数.ppt]");
    }

    private static ChooseCloudFileActivity chooser(Intent intent) throws Exception {
        TestSupport.login("20160001", "123456");
        ChooseCloudFileActivity a = Robolectric.buildActivity(ChooseCloudFileActivity.class, intent).setup().visible().get();
        shows(a, ROOT);
        return a;
    }

    @Test
    public void cloudFilePickerPicksFilesAcrossFoldersAndPostsThem() throws Exception {
        // The long passed as "key_string" comes back as the event's request id, 77.
        ChooseCloudFileActivity a = chooser(new Intent().putExtra("key_string", 77L));
        TextView ok = a.findViewById(R.id.tv_ok);
        // With nothing picked, OK shows a toast and leaves the picker open.
        ok.performClick();
        assertEquals(a.getString(R.string.no_selected_any_file), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Tapping a file toggles its selection and tapping a folder opens it; picks made in the
        // root stay counted inside the folder. Three picks show 确定(3), and tapping one again drops
        // it to 确定(2).
        tap(a, "readme.txt");
        tap(a, "我的文档");
        shows(a, FOLDER);
        tap(a, "高数笔记.txt");
        tap(a, "作业1.doc");
        assertEquals("确定(3)", ok.getText().toString());
        tap(a, "作业1.doc");
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        assertTrue(a.isFinishing());
        List<Long> ids = new ArrayList<>();
        for (CloudNode n : event.getSelectedCloudFileList()) {
            ids.add(n.getId());
        }
        // The posted ids are 14 and 11, readme.txt then 高数笔记.txt, in the order they were tapped.
        assertEquals("77 [14, 11]", event.getRequestId() + " " + ids);
    }

    @Test
    public void cloudFilePickerMarksPreselectedFilesTakesNineAtMostAndCancelsSilently() throws Exception {
        // The nine nodes carry only an id. 14 is readme.txt, so its row, child 2 of the root list,
        // is marked; the other ids match no file shown.
        ArrayList<CloudNode> nine = new ArrayList<>();
        for (int id : new int[]{14, 101, 102, 103, 104, 105, 106, 107, 108}) {
            nine.add(new Gson().fromJson("{\"id\":" + id + "}", CloudNode.class));
        }
        ChooseCloudFileActivity a = chooser(new Intent().putExtra("current_selected_cloud_files", nine));
        assertTrue(top(a).getChildAt(2).findViewById(R.id.iv_selected_mark).isSelected()); // readme.txt
        TextView ok = a.findViewById(R.id.tv_ok);
        tap(a, "我的文档");
        shows(a, FOLDER);
        // Nine are already picked, so tapping another file leaves the count at 9.
        tap(a, "高数笔记.txt");
        assertEquals("确定(9)", ok.getText().toString());
        a.onBackPressed();
        shows(a, ROOT);
        // Tapping preselected readme.txt unpicks it, bringing the count to 8.
        tap(a, "readme.txt");
        assertEquals("确定(8)", ok.getText().toString());

        a.findViewById(R.id.tv_header_right).performClick(); // cancel
        assertTrue(a.isFinishing());
        // Cancelling posts no event, so the field stays null.
        assertNull(event);
    }

    private static <T extends Activity> T timetable(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().visible().get();
        // At least one child in rl_course is taken as the sign that the courses are laid out.
        TestSupport.waitFor("the courses", () -> ((ViewGroup) a.findViewById(R.id.rl_course)).getChildCount() > 0);
        return a;
    }

    /** The course cells, day by day. */
    private static String cells(Activity a) {
        // Cells are read in child order, each a course and room text such as "高等数学@A101".
        ViewGroup rl = a.findViewById(R.id.rl_course);
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < rl.getChildCount(); i++) {
            names.add(((TextView) rl.getChildAt(i).findViewById(R.id.tv_cell)).getText());
        }
        return names.toString();
    }

    /**
     * Joins the week label and the term label with a space; on a week other than the current one
     * the term label reads 返回本周.
     */
    private static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_course_week)).getText() + " "
                + ((TextView) a.findViewById(R.id.tv_course_year_term)).getText();
    }

    /** Taps the week strip's item for this week. */
    private static void week(View v, String label) {
        // Walks the whole view tree and clicks the parent of each TextView whose text equals
        // label; it keeps walking after a match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            ((View) v.getParent()).performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            week(((ViewGroup) v).getChildAt(i), label);
        }
    }

    @Test
    public void timetableShowsTheCurrentWeekAndSwitchesWeeks() throws Exception {
        TestSupport.login("20160001", "123456");
        TimeTableActivity t = timetable(TimeTableActivity.class, null);
        // The expected week is worked out with the app's own TimeTableUtil from the cached term,
        // so the check follows today's date rather than a fixed week.
        SchoolCalendar term = new Gson().fromJson(AppLocalCache.getCurrentSchoolCalendar(), SchoolCalendar.class);
        String current = "第" + TimeTableUtil.calculateCurrentWeek(term.getClassStartDateValue(), term.getWeeks())
                + "周 2026-2027学年第1学期";
        assertEquals(current, header(t));
        ViewGroup dates = t.findViewById(R.id.ll_timetable_date_indicator_container);
        String marked = "";
        // Children 1 to 7 of the date strip are the seven days and child 0 is skipped. Only
        // selected days add their text, so one marked day gives today's day of month plus 日.
        for (int i = 1; i <= 7; i++) {
            View date = dates.getChildAt(i);
            marked += date.isSelected() ? ((TextView) date.findViewById(R.id.tv_value)).getText() : "";
        }
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日", marked);

        // Tapping the header centre opens the week strip, where week 9 is then picked.
        t.findViewById(R.id.ll_course_cell_header_center).performClick();
        week(t.findViewById(R.id.rv_weeks), "第9周");
        assertEquals("第9周 返回本周", header(t));
        // the lab, taught in week 9, leads the cell it shares with the lecture
        assertEquals("[高等数学@A101, 大学英语@B203, 数据结构实验@C501, 操作系统@C402, 体育@东操场]", cells(t));
        ViewGroup rl = t.findViewById(R.id.rl_course);
        // Cell 2 holds two courses, so the detail pager has two pages, with the lab first.
        rl.getChildAt(2).performClick();
        ViewPager pager = t.findViewById(R.id.vp_course_cell_detail);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("数据结构实验", ((TextView) pager.findViewById(R.id.tv_course_cell_name)).getText().toString());
        TextView teacher = pager.findViewById(R.id.tv_teacher_name);
        ((Spanned) teacher.getText()).getSpans(0, teacher.length(), ClickableSpan.class)[0].onClick(teacher);
        Intent opened = shadowOf(t).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName() + " T001",
                opened.getComponent().getClassName() + " " + opened.getStringExtra("tteacher_code"));
        // This view closes the course detail before the next week is picked.
        t.findViewById(R.id.view_course_cell_gone1).performClick();

        week(t.findViewById(R.id.rv_weeks), "第1周");
        assertEquals("[高等数学@A101, 大学英语@B203, 数据结构@C305, 操作系统@C402, 体育@东操场]", cells(t));
        // not taught in week 1 (weeks 2-17): grey text
        assertEquals(0xFF666666, ((TextView) rl.getChildAt(3).findViewById(R.id.tv_cell)).getCurrentTextColor());
        // A second tap on the header centre goes back to the current week.
        t.findViewById(R.id.ll_course_cell_header_center).performClick();
        assertEquals(current, header(t));
    }

    @Test
    public void timetableLoadsFromTheCacheLaterAndRefreshesItSilently() throws Exception {
        TestSupport.login("20160001", "123456");
        // The first opening fetches the term and caches it; its JSON is kept as the fresh copy.
        timetable(TimeTableActivity.class, null).finish();
        String fresh = AppLocalCache.getCurrentSchoolCalendar();
        SchoolCalendar term = new Gson().fromJson(fresh, SchoolCalendar.class);
        // classes start on the Sunday of that week, in a Sunday-first locale: the week still starts on its Monday
        Locale.setDefault(Locale.US);
        String sunday = LocalDate.parse(term.getClassStartDate()).plusDays(6).toString();
        // The cached copy gets a start date six days later and a changed term label, so the header
        // shows when the cache was used.
        AppLocalCache.saveCureentSchoolCalendar(fresh.replace("学年第1学期", "(cached)").replace(term.getClassStartDate(), sunday));

        // The week number matches the one from the real start date, and the label shows the cached
        // text, read before any refresh.
        assertEquals("第" + TimeTableUtil.calculateCurrentWeek(term.getClassStartDateValue(), term.getWeeks()) + "周 2026-2027(cached)",
                header(timetable(TimeTableActivity.class, null)));
        // the refresh runs on the serial executor: a task queued after it runs when it is done
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // After the refresh the cache holds the fresh JSON again.
        assertEquals(fresh, AppLocalCache.getCurrentSchoolCalendar());
    }

    @Test
    public void otherTimetableShowsAnotherPersonsCoursesAndLeavesTheCacheAlone() throws Exception {
        TestSupport.login("20160001", "123456");
        // The other person is chosen by "staff_code" for a teacher or "student_code" for a
        // student.
        Activity teacher = timetable(OtherTimeTableActivity.class, new Intent().putExtra("staff_code", "T002"));
        assertEquals("[大学英语@B203, 英语听说@语音室2, 操作系统@C402, 体育@东操场]", cells(teacher));
        Activity student = timetable(OtherTimeTableActivity.class, new Intent().putExtra("student_code", "20160003"));
        assertEquals("[大学英语@B203, 英语听说@语音室2]", cells(student));
        ((ViewGroup) student.findViewById(R.id.rl_course)).getChildAt(0).performClick();
        TextView name = student.findViewById(R.id.tv_teacher_name);
        ((Spanned) name.getText()).getSpans(0, name.length(), ClickableSpan.class)[0].onClick(name);
        assertNull(shadowOf(student).getNextStartedActivity()); // no teacher page from someone else's timetable
        // Viewing another person's timetable caches no current term and stores no courses for
        // 2026-2027 term 1.
        assertNull(AppLocalCache.getCurrentSchoolCalendar());
        assertEquals(0, TimeTableDao.getInstance().getCourseList("2026-2027", "1").size());
    }
}
