/*
 * Shows one course. A background task fetches the course detail and its lesson list into two
 * shared fields; the view code then fills the cover, sets up the action button and checks the
 * lesson tab. Checking a tab in the RadioGroup creates that tab's fragment from its registered
 * class the first time, caches it by button id, and hides the previous tab instead of removing it.
 * The action button either joins the course, which refreshes every cached tab in place, or opens
 * the lesson player. init must run before any load, and the view code may only run after both
 * fields are filled.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.talnetec.zytec.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.zytec.ui.teaching.model.CourseTab;
import com.talnetec.zytec.ui.teaching.model.TCourseMember;
import com.talnetec.zytec.ui.teaching.model.TCourseResult;
import com.talnetec.zytec.ui.teaching.model.TLesson;
import com.talnetec.zytec.ui.teaching.model.TLessonsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CourseSpaceFragment extends BaseTeachingChannelFragment
        implements View.OnClickListener {

    /**
     * Read from the "tcourse_id" argument; Bundle.getLong yields 0 if the key is absent.
     */
    private long courseId;
    /**
     * Both are written on the background thread by the load task and read on the main thread by
     * the view code and, through setFragmentData, by every tab fragment.
     */
    private TCourseResult courseResult;
    private TLessonsResult lessonData;

    private ImageView ivCourseCover;
    private ImageView ivTeahingCourseMsg;
    private RadioGroup rpTabs;
    private LoadingView promptView;
    private LinearLayout llAction;
    private ImageView ivAction;
    private TextView tvAction;

    /**
     * Maps each tab RadioButton id to the course id and the fragment class to instantiate for it;
     * the five entries are fixed in init.
     */
    private HashMap<Integer, CourseTab> courseTabsCache;
    /**
     * Tab fragments already created, keyed by RadioButton id, so a revisited tab is shown again
     * rather than rebuilt.
     */
    private HashMap<Integer, BaseCourseTabFragment> tabFragmentCache = new HashMap<>();
    /**
     * Id of the tab currently shown; 0 means no tab fragment has been added yet, which selects the
     * add-only branch of the check listener.
     */
    private int currentTabId;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_course;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        this.courseId = getArguments().getLong("tcourse_id");

        this.ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);

        this.ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
        this.ivTeahingCourseMsg.setOnClickListener(this);

        this.promptView = (LoadingView) findViewById(R.id.prompt_view);
        // The error state's reload action reruns the whole load, which on success checks the
        // lesson tab again.
        this.promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadOrUpdateCourseData();
            }
        });

        this.llAction = (LinearLayout) findViewById(R.id.ll_action);
        this.tvAction = (TextView) findViewById(R.id.tv_action);
        this.ivAction = (ImageView) findViewById(R.id.iv_action);

        this.courseTabsCache = new HashMap<>();
        this.courseTabsCache.put(R.id.rb_lesson, new CourseTab(courseId, TabFragmentLesson.class));
        this.courseTabsCache.put(R.id.rb_introduction, new CourseTab(courseId, TabFragmentSummary.class));
        this.courseTabsCache.put(R.id.rb_comment, new CourseTab(courseId, TabFragmentTalk.class));
        this.courseTabsCache.put(R.id.rb_testpaper, new CourseTab(courseId, TabFragmentTestPaper.class));
        this.courseTabsCache.put(R.id.rb_note, new CourseTab(courseId, TabFragmentNote.class));

        this.rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        // A recreated host would restore the checked tab and the tab fragments without their
        // course data; the check is not kept and the fragments are removed.
        rpTabs.setSaveFromParentEnabled(false);
        if (currentTabId == 0) {
            BaseCourseTabFragment.removeRestoredTabs(getChildFragmentManager(), rpTabs);
        }
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    FragmentTransaction transaction = CourseSpaceFragment.this.getChildFragmentManager().beginTransaction();

                    // Uses the position of the checked button within the group, so only the first
                    // button shows the action bar, whatever its id.
                    int itemIndex = group.indexOfChild(group.findViewById(checkedId));

                    if (itemIndex == 0) {
                        llAction.setVisibility(View.VISIBLE);
                    } else {
                        llAction.setVisibility(View.GONE);
                    }

                    // First selection: there is nothing to hide, so the fragment is only added,
                    // tagged with the button id as text.
                    if (currentTabId == 0) {
                        BaseCourseTabFragment targetFragment =
                                (BaseCourseTabFragment) courseTabsCache.get(checkedId).getFragmentClass().newInstance();
                        setFragmentData(targetFragment);
                        tabFragmentCache.put(checkedId, targetFragment);
                        currentTabId = checkedId;

                        transaction.add(R.id.ll_course_tabs_container, targetFragment, String.valueOf(checkedId));
                        transaction.commitAllowingStateLoss();
                    } else {
                        // currentFragment is the visible tab; fragment is null for a tab never
                        // opened before.
                        BaseCourseTabFragment currentFragment = tabFragmentCache.get(currentTabId);
                        BaseCourseTabFragment fragment = tabFragmentCache.get(checkedId);

                        if (fragment == null) {
                            BaseCourseTabFragment targetFragment =
                                    (BaseCourseTabFragment) courseTabsCache.get(checkedId).getFragmentClass().newInstance();
                            setFragmentData(targetFragment);
                            tabFragmentCache.put(checkedId, targetFragment);

                            transaction.hide(currentFragment);
                            transaction.add(R.id.ll_course_tabs_container, targetFragment, String.valueOf(checkedId));
                            transaction.commitAllowingStateLoss();
                        } else {
                            // A cached tab is handed the current data references again before it
                            // is shown, so a tab created before a reload sees the newer results.
                            setFragmentData(fragment);

                            transaction.hide(currentFragment);
                            transaction.show(fragment);
                            transaction.commitAllowingStateLoss();
                        }

                        // Recorded after committing so the next change hides this tab.
                        currentTabId = checkedId;
                    }
                } catch (InstantiationException e) {
                    App.Logger.e("CourseFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("CourseFragment", "", e);
                }
            }

            // Gives the tab the shared course and lesson results and the RadioGroup, which
            // TabFragmentTalk uses as the anchor for its popup.
            private void setFragmentData(BaseCourseTabFragment targetFragment) {
                targetFragment.setCourseResult(courseResult);
                targetFragment.setLessonData(lessonData);
                targetFragment.setRpTabs(rpTabs);
            }
        });

        llAction.setOnClickListener(this);

        // Loading starts only after the tab listener is set, so the check made on success creates
        // the lesson tab.
        loadOrUpdateCourseData();
    }

    /**
     * Requires courseResult and lessonData to be loaded. With initTab true, checking the lesson
     * button fires the listener above, which builds or shows the tab; with false, each cached tab
     * receives the new data through updateCourseData and nothing is rebuilt.
     */
    private void initOrUpdateView(boolean initTab) {
        LoadImageUtil.loadImage(
                getActivity(),
                this.courseResult.getCourse().getLargePicture(),
                R.drawable.default_attach_image,
                R.drawable.default_attach_image,
                this.ivCourseCover);

        // Three states for the action button: not joined shows the join label; joined with
        // learning begun shows the icon and the continue text with the current lesson's number,
        // e.g. lesson 3; joined but not begun shows the begin label.
        if (!this.courseResult.hasJoined()) {
            this.llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
            this.ivAction.setVisibility(View.GONE);
            this.tvAction.setText(R.string.join_tcourse);
        } else {
            if (this.lessonData.hasBeganLearning()) {
                this.llAction.setBackgroundResource(R.drawable.course_action_learning);
                this.ivAction.setVisibility(View.VISIBLE);
                this.tvAction.setText(
                        getString(R.string.continue_learning_format, this.lessonData.getCurrentLesson().getNumber()));
            } else {
                this.llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
                this.ivAction.setVisibility(View.GONE);
                this.tvAction.setText(R.string.begin_learning);
            }
        }

        if (initTab) {
            this.rpTabs.check(R.id.rb_lesson);
        } else {
            Set<Integer> tabIds = tabFragmentCache.keySet();
            for (int tabId : tabIds) {
                BaseCourseTabFragment tabFragment = tabFragmentCache.get(tabId);
                if (tabFragment != null) {
                    tabFragment.updateCourseData(this.courseResult, this.lessonData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_teahing_course_msg:
                // The message list is for members only; for others only the prompt call runs.
                if (!this.courseResult.hasJoined()) {
                    App.Logger.t(getActivity(), "请先加入课程");
                } else {
                    Intent intent = new Intent(getActivity(), CourseMessageListActivity.class);
                    Gson gson = new GsonBuilder().create();
                    // The course travels to the next screen as a Gson JSON string under "tcourse".
                    intent.putExtra("tcourse", gson.toJson(this.courseResult.getCourse()));
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_action:
                if (!this.courseResult.hasJoined()) {
                    joinCourse();
                } else {
                    List<TLesson> lessonList = this.lessonData.getLessons();

                    // An empty lesson list stops here, so LearnLessonActivity always receives at
                    // least one lesson.
                    if (lessonList.size() == 0) {
                        App.Logger.t(this.getActivity(), R.string.empty_lesson);
                    } else {
                        Gson gson = new GsonBuilder().create();

                        Intent intent = new Intent(getActivity(), LearnLessonActivity.class);
                        intent.putExtra("tcourse_id", courseResult.getCourse().getId());
                        intent.putExtra("tlesson_list_json", gson.toJson(lessonList));

                        // The current lesson is only added once learning has begun; otherwise the
                        // "tlesson_json" extra is absent.
                        if (this.lessonData.hasBeganLearning()) {
                            intent.putExtra("tlesson_json",
                                    gson.toJson(this.lessonData.getCurrentLesson()));
                        }

                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Holds only the most recent load task, since each call replaces it; onDestroy cancels that
     * one.
     */
    private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;

    private void loadOrUpdateCourseData() {
        loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // Waits 700 ms before the two requests.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The detail is fetched before the lessons; if the first call throws, the second
                // does not run.
                courseResult = TeachingBiz.getCourseDetail(courseId);
                lessonData = TeachingBiz.getLessonsByCourseId(courseId);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // On failure the prompt shows its error state, whose reload listener reruns this
                // method.
                if (!isSuccess) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Always reinitialises with the lesson tab check, both on first load and on
                // reload.
                initOrUpdateView(true);
            }
        };

        loadOrUpdateCourseDataTask.execute();
    }

    private BizDataAsyncTask<Void> joinCourseTask;

    private void joinCourse() {
        joinCourseTask = new BizDataAsyncTask<Void>(getWaitView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Sends the join request for the loaded course's id, so courseResult must already
                // be loaded.
                TeachingBiz.joinCourse(courseResult.getCourse().getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // 把返回null修改为一个空成员对象，用于标识已加入
                courseResult.setMember(new TCourseMember());
                // Refreshes in place with initTab false, so the action button moves to the begin
                // or continue state and open tabs get updateCourseData instead of being rebuilt.
                initOrUpdateView(false);
            }
        };

        joinCourseTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels whichever tasks were started, passing true to allow a running one to be
        // interrupted.
        if (loadOrUpdateCourseDataTask != null) {
            loadOrUpdateCourseDataTask.cancel(true);
        }

        if (joinCourseTask != null) {
            joinCourseTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
