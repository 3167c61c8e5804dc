/*
 * Uses the teaching screens under Robolectric the way a user would: it finds views by text or id,
 * taps them and reads back the visible text. find walks the view tree depth-first and skips views
 * that are not visible. texts joins the text of every visible, non-empty TextView with '|'. tap
 * clicks the nearest ancestor that has a listener, and next builds the activity from the last
 * started intent. TestSupport.waitFor is given a condition for each asynchronous load. teachingTab
 * and course store the controller they build in the static shown, and recreate restarts that
 * controller, so recreate must come after one of them.
 */
package com.talnetec.zytec.ui.teaching;

import static com.talnetec.zytec.TestSupport.login;
import static com.talnetec.zytec.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.ui.MainActivity;
import com.talnetec.zytec.ui.teaching.course.*;
import com.talnetec.zytec.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.zytec.ui.teaching.teacher.TeacherDetailActivity;
import com.talnetec.zytec.util.ui.WebActivity;

import java.time.Duration;
import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The teaching screens used as a user does: reading what they show and tapping it. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {
    /**
     * Counts OnStartManageTeachingMqttEvent posts while this instance is registered. Opening the
     * tab once is expected to leave it at 1.
     */
    private int mqttStarts;
    /**
     * Static, so it outlives a single test. Each call to teachingTab or course overwrites it.
     */
    private static ActivityController<? extends Activity> shown;

    @Subscribe
    public void onStartTeachingMqtt(OnStartManageTeachingMqttEvent e) {
        mqttStarts++;
    }

    @Test
    public void teachingTabShowsTheSpacesAndEditsThem() throws Exception {
        // Registered before the tab opens so the event it posts is counted. The finally block
        // unregisters, so later tests' events never reach this instance.
        EventBus.getDefault().register(this);
        try {
            MainActivity main = teachingTab("20160002", "654321");
            View titles = find(main, R.id.ll_space_titles), edit = main.findViewById(R.id.teaching_space_edit_view);
            // Expected: user 李四, one MQTT start, and space titles 推荐, 高等数学, 数据结构, 李明 in that
            // order.
            assertEquals("李四 1 推荐|高等数学|数据结构|李明", TeachingFragment.getTuser().getName() + " " + mqttStarts + " " + texts(titles));
            tap(find(main, R.id.iv_teaching_edit));
            tap(find(edit, "大学英语"));
            // Lets the newly added 大学英语 space lay out before its position is used by the touches.
            shadowOf(Looper.getMainLooper()).idle();
            long down = SystemClock.uptimeMillis();
            // All three touches of one gesture share the same down time. Idling a second between
            // down and move makes the press count as a long press, so the move drags 李明 onto
            // 高等数学's place.
            touch(main, MotionEvent.ACTION_DOWN, find(edit, "李明"), down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            touch(main, MotionEvent.ACTION_MOVE, find(edit, "高等数学"), down);
            touch(main, MotionEvent.ACTION_UP, find(edit, "李明"), down);
            View delete = ((View) find(edit, "数据结构").getParent()).findViewById(R.id.iv_del);
            // The delete button is found through its title's parent. Its gesture gets a fresh down
            // time so it is not read as part of the drag.
            touch(main, MotionEvent.ACTION_DOWN, delete, down = SystemClock.uptimeMillis());
            touch(main, MotionEvent.ACTION_UP, delete, down);
            shadowOf(Looper.getMainLooper()).idle();
            tap(find(edit, "完成"));
            tap(find(edit, R.id.iv_close));
            // Result of the edits: 李明 moved ahead of 高等数学, 数据结构 deleted, 大学英语 appended.
            assertEquals("推荐|李明|高等数学|大学英语", texts(titles));
            // A fresh MainActivity for the same user skips re-login and must show the same order,
            // so the edits were kept beyond this screen.
            assertEquals(texts(titles), texts(find(teachingTab("20160002", "654321"), R.id.ll_space_titles)));
            tap(find(main, R.id.iv_teaching_search));
            next(main, SearchTeachingActivity.class);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void recommendPageOpensCoursesAndWholeColumns() throws Exception {
        MainActivity main = teachingTab("20160001", "123456");
        // The columns load asynchronously; waiting for the second column's title makes sure the
        // first one is filled.
        waitFor("columns", () -> texts(main).contains("外语课程"));
        View hot = ((ViewGroup) main.findViewById(R.id.ll_recomend_columns)).getChildAt(0);
        // Column title, then for each course its member count, name, teacher and detail link, and
        // finally the column's own link.
        assertEquals("热门理学课程|2|高等数学|李明|查看详情|0|大学物理|王芳|查看详情|查看详情", texts(hot));
        // a course's holder recycled for the trailing item
        RecyclerView.Adapter adapter = ((RecyclerView) find(hot, (Predicate<View>) v -> v instanceof RecyclerView)).getAdapter();
        // One holder is bound to a course at position 0 and then reused for position 2. The later
        // bind must clear the course texts and leave only the trailing 查看详情.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 2);
        assertEquals("查看详情", texts(holder.itemView));
        tap(((View) find(hot, "高等数学").getParent()).findViewById(R.id.tv_show_tcourse_detail));
        // The detail link passes the course as JSON in the tcourse extra, with id 5 first.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("tcourse").startsWith("{\"id\":5,"));
        tap(find(hot, R.id.iv_teaching_more_topic_course));
        Activity column = next(main, TopicCourseActivity.class);
        waitFor("column", () -> texts(column).equals("热门理学课程|高等数学|李明|2|大学物理|王芳|0"));
    }

    /**
     * An empty keyword taps 取消 instead of 搜索 and passes null results. "|搜索null" never matches, so
     * only the activity finishing ends the wait.
     */
    private static void search(Activity a, String keyword, String results) throws Exception {
        ((EditText) a.findViewById(R.id.edt_search)).setText(keyword);
        tap(find(a, keyword.isEmpty() ? "取消" : "搜索"));
        // For keyword 李 the container must read 李|搜索|教师|李明|查看更多教师.
        waitFor(keyword, () -> a.isFinishing() || texts(find(a, R.id.ll_container)).equals(keyword + "|搜索" + results));
    }

    @Test
    public void searchListsCoursesAndTeachersWithoutAdministrators() throws Exception {
        login("20160001", "123456");
        Activity a = Robolectric.buildActivity(SearchTeachingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // 管理 must match nothing, so the container holds just the keyword and the search button.
        search(a, "管理", "");
        search(a, "李", "|教师|李明|查看更多教师");
        tap(find(a, "查看更多教师"));
        Activity teachers = next(a, SearchMoreTeacherActivity.class);
        waitFor("teachers", () -> texts(teachers).equals("李|李明"));
        search(a, "数", "|课程|高等数学|李明|2|数据结构|李明|1|查看更多课程");
        tap(find(a, "查看更多课程"));
        Activity courses = next(a, SearchMoreCourseActivity.class);
        waitFor("courses", () -> texts(courses).equals("数|高等数学|李明|2|数据结构|李明|1"));
        search(a, "", null);
    }

    @Test
    public void joinedCourseShowsItsFiveTabs() throws Exception {
        login("20160001", "123456");
        // Opened from JSON with only the id; the rest of the course is expected to come from
        // loading.
        Activity a = course("{\"id\":5}");
        // Lesson rows show their number before the title, and the footer button resumes at the
        // lesson in progress.
        assertTrue(texts(a).endsWith("笔记|第一章 函数与极限|2|1.1 函数|3|1.2 数列的极限|4|1.3 讲义|5|第一章 测验|继续学习 第2课时"));
        View lessons = find(a, R.id.lv_lesson);
        tap(find(a, "继续学习 第2课时"));
        assertTrue(texts(next(a, LearnLessonActivity.class)).startsWith("1.1 函数"));
        assertTrue(tab(a, "简介", "课程简介").contains("学员人数|2|所属分类|理学|课程简介|极限、导数与积分"));
        tap(find(a, R.id.tv_member_count));
        Activity members = next(a, CourseMemberActivity.class);
        waitFor("members", () -> texts(members).equals("高等数学（2人）|张三|李四"));
        assertTrue(tab(a, "讨论", "第一章作业讨论").startsWith("第一章作业讨论|第三题大家怎么做的？|极限的定义怎么理解？"));
        assertEquals("5|第一章 测验", tab(a, "测验", "第一章 测验"));
        // The notes tab holds a WebView as the first child of its container, loaded with the
        // course's notes2 address.
        tab(a, "笔记", R.id.ll_note_container);
        assertEquals(AppConfig.TEACHING_BIZ_BASE_URL + "/course/5/notes2",
                shadowOf((WebView) ((ViewGroup) find(a, R.id.ll_note_container)).getChildAt(0)).getLastLoadedUrl());
        tab(a, "课时", "1.1 函数");
        // Identity check: returning to the lessons tab must reuse the same list view, not build a
        // new one.
        assertTrue(lessons == find(a, R.id.lv_lesson));
        tap(find(a, R.id.iv_teahing_course_msg));
        next(a, CourseMessageListActivity.class);
        recreate("1.1 函数");
    }

    @Test
    public void joiningACourseAddsItsSpace() throws Exception {
        MainActivity main = teachingTab("20160001", "123456");
        Activity a = course("{\"id\":8,\"subtitle\":\"操作系统\"}");
        assertTrue(texts(a).endsWith("笔记|该课程暂无课时|加入课程"));
        tap(find(a, R.id.iv_teahing_course_msg));
        assertEquals("请先加入课程", ShadowToast.getTextOfLatestToast());
        // Waiting for the tab label itself returns at once, so this shows the talks tab of an
        // unjoined course is empty.
        assertEquals("", tab(a, "讨论", "讨论"));
        tab(a, "课时", "加入课程");
        tap(find(a, "加入课程"));
        waitFor("joined", () -> find(a, "开始学习") != null);
        // Joining appends the course's subtitle to the space titles of the MainActivity that is
        // still open.
        assertTrue(texts(find(main, R.id.ll_space_titles)).endsWith("|操作系统"));
        tap(find(a, "开始学习"));
        // The joined course has no lessons, so 开始学习 only shows a toast.
        assertEquals("该课程暂无课时", ShadowToast.getTextOfLatestToast());
        assertEquals("发起讨论", tab(a, "讨论", "发起讨论"));
        // A newly built MainActivity lists the new space as well.
        assertTrue(texts(find(teachingTab("20160001", "123456"), R.id.ll_space_titles)).endsWith("|操作系统"));
    }

    @Test
    public void courseFoundByTeacherAndCourseCodeOrReloadedAfterAnError() throws Exception {
        login("20160001", "123456");
        // Without JSON, course passes the teacher code and course code ENG101 instead of a course.
        assertTrue(texts(course(null, "T002")).endsWith("Unit 2 Campus Life|加入课程"));
        Activity wrong = course(null, "T001");
        tap(find(wrong, "加载失败，点击重试"));
        // After tapping retry, the prompt is still shown but holds no text, which is its state
        // while loading again.
        assertTrue(find(wrong, R.id.prompt_view).isShown() && texts(find(wrong, R.id.prompt_view)).isEmpty());
    }

    @Test
    public void twoCourseSpacesKeepTheirOwnTabs() throws Exception {
        MainActivity main = teachingTab("20160001", "123456");
        tap(find(find(main, R.id.ll_space_titles), "高等数学"));
        waitFor("both", () -> find(main, "1.1 函数") != null && find(main, "1.1 什么是数据结构") != null);
        View math = find(main, "1.1 函数"), structures = find(main, "1.1 什么是数据结构");
        // Climbs from each lesson row in step until both ancestors hold a 简介 tab. That gives each
        // course's own page, so tab clicks stay within one course.
        while (find(math, "简介") == null || find(structures, "简介") == null) {
            math = (View) math.getParent();
            structures = (View) structures.getParent();
        }
        find(math, "简介").performClick();
        find(structures, "讨论").performClick();
        View ds = structures;
        waitFor("talks", () -> find(ds, "链表和数组的区别") != null);
        // Each page shows only its own tab: math shows its introduction and none of the other
        // course's talks, and the reverse.
        assertTrue(texts(math).contains("课程简介|极限") && !texts(math).contains("链表") && !texts(ds).contains("课程简介"));
        recreate("1.1 函数");
    }

    private static void write(Activity a, String title, String content) {
        ((EditText) a.findViewById(R.id.et_question_title)).setText(title);
        ((EditText) a.findViewById(R.id.et_question_content)).setText(content);
        tap(find(a, "发布"));
    }

    @Test
    public void askedAndPublishedTalksHeadTheTalkList() throws Exception {
        login("20160001", "123456");
        Activity a = course("{\"id\":6}");
        assertEquals("链表和数组的区别|什么时候用链表？|发起讨论", tab(a, "讨论", "链表和数组的区别"));
        tap(find(a, "发起讨论"));
        // The offer menu is a popup window, so it is read from the application shadow, not the
        // activity's view tree.
        View offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("提问|发起讨论", texts(offer));
        tap(find(offer, "提问"));
        Activity ask = next(a, AskQuastionActivity.class);
        // A content of a single space counts as empty and is refused with a toast.
        write(ask, "栈和队列", " ");
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        write(ask, "栈和队列", "有什么区别？");
        waitFor("asked", ask::isFinishing);
        tap(find(a, "发起讨论"));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "发起讨论"));
        write(next(a, PublishTalkActivity.class), "期中复习", "一起整理笔记");
        // Newest first: the published talk, then the asked question, then the talk that was there
        // before.
        waitFor("published", () -> texts(find(a, R.id.lv_talk)).startsWith("期中复习|一起整理笔记|栈和队列|有什么区别？|链表"));
        tap(find(a, "期中复习"));
        // The talk's page URL carries the course id, a numeric thread id and user 1.
        assertTrue(next(a, WebActivity.class).getIntent().getStringExtra("url").matches(".*/course/6/thread2/\\d+/user/1"));
    }

    private static String lesson(Activity a) throws Exception {
        // Waits until the prompt is gone, which means the lesson has loaded.
        waitFor("lesson", () -> find(a, R.id.nf_prompt_view) == null);
        WebView web = (WebView) find(a, R.id.webview);
        // The result is the visible texts, then whether previous and next are enabled, then the
        // web view's inline HTML or its last URL with the server host replaced by "/". It ends
        // empty when there is no web view, as for a video lesson.
        return texts(a) + " " + find(a, R.id.iv_previous_section).isEnabled() + " " + find(a, R.id.iv_next_section).isEnabled()
                + " " + (web == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : shadowOf(web).getLastLoadedUrl().replace(AppConfig.SERVER_HOST, "/"));
    }

    private static Activity beginLearning(String course) throws Exception {
        Activity a = course(course);
        tap(find(a, "开始学习"));
        return next(a, LearnLessonActivity.class);
    }

    @Test
    public void learningStepsThroughLessonsOfEachKind() throws Exception {
        login("20160002", "654321");
        Activity a = beginLearning("{\"id\":5}");
        // First lesson: previous disabled, next enabled, content loaded inline as HTML.
        assertEquals("1.1 函数|笔记 false true <h3 style=\"color:#c00\">函数</h3><p>设 x 和 y 是两个变量……</p>", lesson(a));
        tap(find(a, R.id.iv_next_section));
        // The video lesson has no web view and shows a loading text until the player is ready.
        assertEquals("1.2 数列的极限|笔记|正在加载… true true ", lesson(a));
        VideoView video = (VideoView) ((ViewGroup) find(a, R.id.videoview)).getChildAt(0);
        assertEquals("http://media.example.edu/math/1-2.mp4", shadowOf(video).getVideoPath());
        // Calling the prepared listener directly removes the loading text, and the error listener
        // adds 播放出错.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals("1.2 数列的极限|笔记", texts(a));
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("1.2 数列的极限|笔记|播放出错", texts(a));
        tap(find(a, R.id.iv_next_section));
        // A PDF lesson is opened through the viewer page with its URL-encoded source.
        assertEquals("1.3 讲义|笔记 true true /viewer/pdf?src=http%3A%2F%2Fmedia.example.edu%2Fmath%2F1-3.pdf", lesson(a));
        tap(find(a, R.id.iv_next_section));
        // The last lesson disables next and loads the test page for user 2.
        assertEquals("第一章 测验|笔记 true false /teaching/userId/2/lesson/54/test/504/do2", lesson(a));
        tap(find(a, "笔记"));
        assertTrue(next(a, WebActivity.class).getIntent().getStringExtra("url").endsWith("/course/5/notes2"));
        tap(find(a, R.id.iv_interactive));
        assertEquals(5, next(a, AskQuastionActivity.class).getIntent().getLongExtra("tcourse_id", 0));

        login("20160001", "123456");
        Activity b = beginLearning("{\"id\":6}");
        tap(find(b, R.id.iv_next_section));
        tap(find(b, R.id.iv_next_section));
        // The third lesson of course 6 is a slide file, opened through the file viewer and not the
        // PDF one.
        assertEquals("1.3 课件|笔记 true false /viewer/file?src=http%3A%2F%2Fmedia.example.edu%2Fds%2F1-3.pptx", lesson(b));
    }

    @Test
    public void teacherPageListsTheirTalks() throws Exception {
        login("20160002", "654321");
        Activity a = Robolectric.buildActivity(TeacherDetailActivity.class, new Intent().putExtra("tteacher_code", "T002")).setup().get();
        waitFor("talks", () -> texts(a).equals("王芳|Unit 2 的听力材料在哪里？|课件里没有找到。|口语练习找搭档|每周三晚上。"));
        tap(find(a, "口语练习找搭档"));
        assertTrue(next(a, WebActivity.class).getIntent().getStringExtra("url").endsWith("/teacher/4/thread3/4/user/2"));
    }

    /** Each row as its side (0 left, 1 right, 2 centred card, 3 left card) and texts, the time left out. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            // getView with a null convertView builds each row fresh. The regex strips a leading
            // run of digits, dashes, colons and spaces, meaning the time. For example, type 2 with
            // texts "12:00|A" gives "2|A".
            sb.append(lv.getAdapter().getItemViewType(i)).append(texts(lv.getAdapter().getView(i, null, lv)).replaceFirst("^[-0-9: ]+", ""));
        }
        return sb.toString();
    }

    @Test
    public void courseMessagesAreListedSentAndPushed() throws Exception {
        login("20160001", "123456");
        // Sets up the broker the IM service and the teaching client below connect to. The client
        // plays the teaching side that pushes messages.
        TestSupport.broker();
        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
        MqttClient teaching = new MqttClient(AppConfig.TEACHING_IM_URL, "teaching-stand-in", new MemoryPersistence());
        // The user's topic, and the three rows expected from history: a centred card, then the
        // teacher's message on the left, then the user's reply on the right.
        String topic = "immu/mooc/code/20160001", history = "2|第一章测验已发布|第一章测验已发布0|李明|同学们好，欢迎选修高等数学。1|老师好！";
        try {
            Activity a = Robolectric.buildActivity(CourseMessageListActivity.class, new Intent().putExtra("tcourse", "{\"id\":5}")).setup().get();
            ListView lv = a.findViewById(R.id.lv_course_message);
            waitFor("messages", () -> rows(lv).equals(history));
            // Sending with an empty field must add no row; the wait below expects exactly one new
            // row.
            tap(find(a, "发送"));
            ((EditText) a.findViewById(R.id.et_course_message)).setText("大家好");
            tap(find(a, "发送"));
            waitFor("sent", () -> rows(lv).equals(history + "1|大家好") && texts(lv).endsWith("|大家好"));
            // Asks the IM service to open its teaching connection, which subscribes to the topic.
            EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
            teaching.connect();
            // retained: the broker hands it on once the app's teaching connection subscribes
            teaching.publish(topic, ("{\"type\":\"tcourse_message\",\"data\":{\"courseId\":5,\"type\":1,\"commonCard\":{\"position\":\"left\",\"title\":\"作业\"},\"sender\":{\"id\":3,\"name\":\"李明\"},"
                    + "\"content\":\"明天交作业\",\"timestamp\":1788000300000}}").getBytes("UTF-8"), 1, true);
            // The pushed message appears as a left card (type 3) with its title and content, after
            // the sent one.
            waitFor("pushed", () -> rows(lv).equals(history + "1|大家好3|作业|明天交作业"));
        } finally {
            im.destroy();
            if (teaching.isConnected()) {
                // A retained message with an empty payload clears the retained one on the broker,
                // so later connections do not receive it.
                teaching.publish(topic, new byte[0], 1, true);
                teaching.disconnect();
            }
        }
    }

    private static MainActivity teachingTab(String code, String password) throws Exception {
        // a second login would end the session that requests still in flight use
        if (!AppLocalCache.isLogin() || !code.equals(App.getCurrentUser().getCode())) {
            login(code, password);
        }
        // Saved in shown so recreate can restart this activity.
        MainActivity main = (MainActivity) (shown = Robolectric.buildActivity(MainActivity.class).setup()).get();
        tap(find(main, "教学"));
        // The titles load asynchronously; any text there means they have arrived.
        waitFor("spaces", () -> texts(find(main, R.id.ll_space_titles)).length() > 0);
        return main;
    }

    private static Activity course(String json, String... teacherCode) throws Exception {
        // Without JSON, the first teacher code is used, so calling with neither a JSON nor a code
        // fails.
        Intent intent = json != null ? new Intent().putExtra("tcourse", json)
                : new Intent().putExtra("tteacher_code", teacherCode[0]).putExtra("course_code", "ENG101");
        Activity a = (shown = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup()).get();
        // Loading is over when the prompt is gone or shows text, such as an error with its retry
        // link.
        waitFor("course", () -> find(a, R.id.prompt_view) == null || texts(find(a, R.id.prompt_view)).length() > 0);
        return a;
    }

    /** The last screen shown, recreated as on turning the device: its lessons tab is there once. */
    private static void recreate(Object lessons) throws Exception {
        // Restarting must not add a second copy of the tabs. The check below expects exactly one
        // child in the tabs container.
        shown.recreate();
        waitFor("recreated", () -> find(shown.get(), lessons) != null);
        assertEquals(1, ((ViewGroup) find(shown.get(), R.id.ll_course_tabs_container)).getChildCount());
    }

    private static String tab(Activity a, String tab, Object what) throws Exception {
        // The tab is clicked directly by its label, so the label view itself must have the
        // listener.
        find(a, tab).performClick();
        waitFor(tab, () -> find(a, what) != null);
        return texts(find(a, R.id.ll_course_tabs_container));
    }

    private static String texts(Object where) {
        StringBuilder sb = new StringBuilder();
        // The predicate always returns false, since append returns the builder and never null.
        // find therefore visits the whole visible tree, collecting text in depth-first order. For
        // example, labels A and B under one parent give "A|B".
        find(where, (Predicate<View>) v -> v instanceof TextView && ((TextView) v).length() > 0
                && sb.append('|').append(((TextView) v).getText()) == null);
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    @SuppressWarnings("unchecked")
    private static View find(Object where, Object what) {
        // An Activity is searched from its decor view; any other argument must be a View.
        View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        // A view that is not VISIBLE cuts off its whole subtree, so hidden tabs and pages are
        // never matched.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A Predicate is tested on the view. An Integer matches the view's id, autoboxed for
        // equals. A String matches a TextView's exact text.
        if (what instanceof Predicate ? ((Predicate<View>) what).test(v)
                : what.equals(v.getId()) || v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Children are searched in order and the first match wins, so an earlier text shadows a
        // later one with the same text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View v) {
        // Labels often carry no listener of their own, so the click goes to the nearest ancestor
        // that has one. There must be such an ancestor.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static <A extends Activity> A next(Activity from, Class<A> type) {
        // Consumes the next started intent, so a second call for the same start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void touch(Activity a, int action, View target, long downTime) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Aims at the centre of the target in screen coordinates. The event goes to the decor view
        // so that parents get to intercept it, as with a real finger.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + target.getWidth() / 2f,
                at[1] + target.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }
}
