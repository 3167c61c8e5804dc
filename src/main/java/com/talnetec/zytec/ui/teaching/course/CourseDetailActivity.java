/*
 * Shows one course's detail screen. The course comes from the intent either as TCourse JSON or as
 * a teacher code plus course code. A background task loads the course detail and lessons, then
 * fills the header, cover and action button and checks the first tab. Each tab's fragment is
 * created the first time its RadioButton is checked, using the class in courseTabsCache. It is
 * then kept in tabFragmentCache and hidden or shown on later switches. The action button either
 * joins the course or opens lesson learning. Joining refreshes the view and every tab fragment
 * created so far, and onDestroy cancels both tasks.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;
import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.event.AddSpaceEvent;
import com.talnetec.zytec.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.zytec.ui.teaching.model.CourseTab;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TCourseMember;
import com.talnetec.zytec.ui.teaching.model.TCourseResult;
import com.talnetec.zytec.ui.teaching.model.TLesson;
import com.talnetec.zytec.ui.teaching.model.TLessonsResult;
import com.talnetec.zytec.ui.teaching.model.TSpace;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程详情页
 */
public class CourseDetailActivity extends BaseHeaderActivity {

    private RadioGroup rpTabs;
    //跳转过来时已有的课程
    private TCourse tCourse;
    //当前课程的信息，由tCourse或是teacherCode和courseCode来获得
    private TCourseResult courseResult;
    //正在学到的课程的Lesson{进度}和所有的课程的Lesson---章节
    private TLessonsResult lessonData;
    /**
     * Maps each tab RadioButton id to the fragment class to create for it; built only after a
     * successful load.
     */
    private HashMap<Integer, CourseTab> courseTabsCache;
    /**
     * Fragments already added to the container, keyed by RadioButton id; entries are never
     * removed, so a tab's fragment is reused on every later check.
     */
    private HashMap<Integer, BaseCourseTabFragment> tabFragmentCache = new HashMap<>();
    /**
     * 0 means no tab fragment has been added yet; the tab listener uses it to tell the first add
     * from a switch.
     */
    private int currentTabId;

    private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;
    private BizDataAsyncTask<Void> joinCourseTask;
    private ImageView ivCourseCover;
    private TextView tvAction;
    private ImageView ivAction;
    private LinearLayout llAction;
    /**
     * Known at start only when a TCourse was passed in; otherwise the load task sets it from the
     * fetched course.
     */
    private long courseId;
    private String teacherCode;
    private String courseCode;
    private LoadingView promptView;
    private ImageView ivTeahingCourseMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcourse_detail);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        teacherCode = intent.getStringExtra("tteacher_code");
        // A non-null teacher code selects the code-based lookup; otherwise the intent is expected
        // to carry "tcourse" JSON, parsed here for the course id.
        if (teacherCode == null) {
            Gson gson = new GsonBuilder().create();
            tCourse = gson.fromJson(intent.getStringExtra("tcourse"), TCourse.class);
            courseId = tCourse.getId();
        } else {
            courseCode = intent.getStringExtra("course_code");
        }

        ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
        //消息
        ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
        ivTeahingCourseMsg.setOnClickListener(this);
        //设置封面大小
        int height = App.getScreenWidth() * 26 / 75;
        ivCourseCover.setLayoutParams(new RelativeLayout.LayoutParams(App
                .getScreenWidth(), height));
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        // Reload reruns the whole load, which on success rebuilds courseTabsCache and checks the
        // lesson tab again.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                //加载失败，则重新加载
                loadOrUpdateCourseData();
            }
        });
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        tvAction = (TextView) findViewById(R.id.tv_action);
        ivAction = (ImageView) findViewById(R.id.iv_action);
        //tab
        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        // A recreated screen would get its checked tab and tab fragments back without their course
        // data; the check is not kept and the fragments are removed.
        rpTabs.setSaveFromParentEnabled(false);
        // Runs before the listener is attached and before any load, so restored fragments are gone
        // before new ones are added under the same tags.
        BaseCourseTabFragment.removeRestoredTabs(getSupportFragmentManager(), rpTabs);
        //课程详情Tab切换监听
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    // Position of the checked button among the group's children; only the first
                    // tab keeps the action bar visible.
                    int tabIndex = group.indexOfChild(group.findViewById(checkedId));
                    if (tabIndex == 0) {
                        llAction.setVisibility(View.VISIBLE);
                    } else {
                        llAction.setVisibility(View.GONE);
                    }
                    // First add: no fragment is showing yet, so nothing is hidden.
                    if (currentTabId == 0) {
                        //默认显示的是第一个Tab，需手动添加
                        BaseCourseTabFragment baseCourseTabFragment = (BaseCourseTabFragment) courseTabsCache
                                .get(checkedId).getFragmentClass().newInstance();
                        // Data and the tab group are handed over before the add, so the fragment
                        // has them when its own lifecycle starts.
                        baseCourseTabFragment.setCourseResult(courseResult);
                        baseCourseTabFragment.setLessonData(lessonData);
                        baseCourseTabFragment.setRpTabs(rpTabs);
                        tabFragmentCache.put(checkedId, baseCourseTabFragment);
                        currentTabId = checkedId;
                        fragmentTransaction.add(R.id.ll_course_tabs_container,
                                baseCourseTabFragment, String.valueOf(checkedId));
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        //不是默认第一tab的时候，则替换Tab页
                        BaseCourseTabFragment baseCourseTabFragmentNeedHide = tabFragmentCache
                                .get(currentTabId);
                        BaseCourseTabFragment baseCourseTabFragmentNeedShow = tabFragmentCache
                                .get(checkedId);
                        // A tab checked for the first time is built, the current one hidden and
                        // the new one added; otherwise visibility is just swapped, so the existing
                        // fragment keeps its state.
                        if (baseCourseTabFragmentNeedShow == null) {
                            BaseCourseTabFragment baseCourseTabFragment = (BaseCourseTabFragment) courseTabsCache
                                    .get(checkedId).getFragmentClass().newInstance();
                            baseCourseTabFragment.setCourseResult(courseResult);
                            baseCourseTabFragment.setLessonData(lessonData);
                            baseCourseTabFragment.setRpTabs(rpTabs);
                            tabFragmentCache.put(checkedId, baseCourseTabFragment);
                            fragmentTransaction.hide(baseCourseTabFragmentNeedHide);
                            fragmentTransaction.add(R.id.ll_course_tabs_container,
                                    baseCourseTabFragment, String.valueOf(checkedId));
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            fragmentTransaction.hide(baseCourseTabFragmentNeedHide);
                            fragmentTransaction.show(baseCourseTabFragmentNeedShow);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }
                } catch (InstantiationException e) {
                    App.Logger.e("CourseFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("CourseFragment", "", e);
                }
            }
        });
        llAction.setOnClickListener(this);
        // The load starts after the listener is attached, so the check made in initOrUpdateView
        // adds the first fragment.
        loadOrUpdateCourseData();
    }

    /**
     * 初始化Tab页的缓存集合
     */
    private void initCourseTabsCache() {
        // courseId is set by this point because the load task fills it before reporting success.
        courseTabsCache = new HashMap<>();
        courseTabsCache.put(R.id.rb_lesson,
                new CourseTab(courseId, TabFragmentLesson.class));
        courseTabsCache.put(R.id.rb_introduction,
                new CourseTab(courseId, TabFragmentSummary.class));
        courseTabsCache.put(R.id.rb_comment,
                new CourseTab(courseId, TabFragmentTalk.class));
        courseTabsCache.put(R.id.rb_testpaper,
                new CourseTab(courseId, TabFragmentTestPaper.class));
        courseTabsCache.put(R.id.rb_note,
                new CourseTab(courseId, TabFragmentNote.class));
    }

    private void initOrUpdateView(boolean isInit) {
        setHeaderCenterTextStr(courseResult.getCourse().getTitle());
        LoadImageUtil.loadImage(this,
                courseResult.getCourse().getLargePicture(), R.drawable.default_attach_image,
                R.drawable.default_attach_image, ivCourseCover);
        // 初始化"课程详情"与"去学习"
        if (!courseResult.hasJoined()) {
            llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
            ivAction.setVisibility(View.GONE);
            tvAction.setText(R.string.join_tcourse);
        } else {
            if (lessonData.hasBeganLearning()) {
                llAction.setBackgroundResource(R.drawable.course_action_learning);
                ivAction.setVisibility(View.VISIBLE);
                tvAction.setText(getString(R.string.continue_learning_format, lessonData
                        .getCurrentLesson().getNumber()));
            } else {// 尚未学习
                llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
                ivAction.setVisibility(View.GONE);
                tvAction.setText(R.string.begin_learning);
            }

        }
        // The initial load checks the lesson tab, which fires the listener that adds its fragment;
        // an update instead pushes fresh data to every fragment already created, while tabs never
        // opened read the current fields when they are first created.
        if (isInit) {
            rpTabs.check(R.id.rb_lesson);
        } else {
            //更新
            for (Integer tag : tabFragmentCache.keySet()) {
                BaseCourseTabFragment baseCourseTabFragment = tabFragmentCache.get(tag);
                if (baseCourseTabFragment != null) {
                    baseCourseTabFragment.updateCourseData(courseResult, lessonData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_teahing_course_msg:
                // The message list requires membership; non-members only get a toast.
                if (!courseResult.hasJoined()) {
                    App.Logger.t(CourseDetailActivity.this, "请先加入课程");
                } else {
                    Intent intent = new Intent(
                            CourseDetailActivity.this,
                            CourseMessageListActivity.class);
                    Gson gson = new GsonBuilder().create();
                    // The course is passed as JSON under "tcourse", the same key this screen reads
                    // from its own intent.
                    String json = gson.toJson(courseResult.getCourse());
                    intent.putExtra("tcourse", json);
                    startActivity(intent);
                }
                break;
            case R.id.ll_action:
                if (!courseResult.hasJoined()) {
                    //加入课程
                    joinCourse();
                } else {
                    List<TLesson> tLessons = lessonData.getLessons();
                    // An empty lesson list shows a prompt instead of opening the learning screen.
                    if (tLessons.size() == 0) {
                        App.Logger.t(this, R.string.empty_lesson);
                    } else {
                        Gson gson = new GsonBuilder().create();
                        Intent intent = new Intent(this,
                                LearnLessonActivity.class);
                        intent.putExtra("tcourse_id", courseResult.getCourse()
                                .getId());
                        intent.putExtra("tlesson_list_json", gson.toJson(tLessons));
                        // The current lesson is sent only once learning has begun; otherwise the
                        // learning screen gets just the id and full list.
                        if (lessonData.hasBeganLearning()) { //传到继续学习界面的数据，是正在学的
                            intent.putExtra("tlesson_json", gson.toJson(lessonData.getCurrentLesson()));
                        }
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void loadOrUpdateCourseData() {
        loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>(true,
                getSimpleLoadingView()) {

            @Override
            protected void onPreExecute() {
                // Shows the loading state, which onPostExecute later hides or turns into the error
                // view with its retry.
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // Fixed 700 ms pause on the worker before fetching; an interrupt just ends the
                    // pause early.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                }
                // The code-based path takes tCourse and courseId from the fetched detail, so any
                // later reload uses the id-based branch.
                if (tCourse == null) {
                    courseResult = TeachingBiz.getCourseDetail(teacherCode, courseCode);
                    tCourse = courseResult.getCourse();
                    courseId = tCourse.getId();
                } else {
                    courseResult = TeachingBiz.getCourseDetail(courseId); //查看课程的详情
                }
                // Lessons are fetched by id, so this must follow the branch above that may set
                // courseId.
                lessonData = TeachingBiz.getLessonsByCourseId(courseId);  //查看某门课的所有章节
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // On failure the error view is shown, and its reload listener reruns this task.
                if (!isSuccess) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }


            @Override
            protected void onExecuteSucceeded(Void result) {
                // The tab map is built only on success, before the view check that needs it.
                initCourseTabsCache();
                initOrUpdateView(true);
            }
        };
        loadOrUpdateCourseDataTask.execute();
    }

    /**
     * 加入课程
     */
    private void joinCourse() {
        joinCourseTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Uses the id from the loaded course detail.
                TeachingBiz.joinCourse(courseResult.getCourse().getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void v) {
                // Records membership on the local result instead of refetching the course.
                courseResult.setMember(new TCourseMember());
                // A TSpace built from the course id and subtitle is posted so subscribers learn of
                // the join.
                TSpace space = new TSpace(tCourse.getId(), tCourse.getSubtitle(),
                        "course", 0, true);
                //发布加入课程的消息
                EventBus.getDefault().post(new AddSpaceEvent(space));
                // false refreshes the labels and pushes data to created tabs without checking a
                // tab again.
                initOrUpdateView(false);
            }
        };
        joinCourseTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Either task is null if it was never started; each started task is cancelled as the
        // screen is destroyed.
        if (loadOrUpdateCourseDataTask != null) {
            loadOrUpdateCourseDataTask.cancel(true);
        }
        if (joinCourseTask != null) {
            joinCourseTask.cancel(true);
        }
        super.onDestroy();
    }
}
