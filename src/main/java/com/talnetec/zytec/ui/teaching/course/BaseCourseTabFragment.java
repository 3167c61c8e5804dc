/*
 * Base for the course-detail tab pages: subclasses supply a layout id and react to
 * onUpdateCourseData. The host pushes course and lesson data in through the setters before the
 * fragment is added, or through updateCourseData afterwards. Lifecycle callbacks log the concrete
 * subclass name. Subclasses that return true from needRegisterEventBus are registered with the
 * default EventBus in onCreate and unregistered in onDestroy. The static helper clears tab
 * fragments the fragment manager restores after the host is recreated.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.zytec.App;
import com.talnetec.zytec.ui.teaching.model.TCourseResult;
import com.talnetec.zytec.ui.teaching.model.TLessonsResult;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程详情Tab页Fragment基类
 */
public abstract class BaseCourseTabFragment extends Fragment {
    protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
    /**
     * Holds the inflated root; findViewById falls back to getView() while it is still null.
     */
    protected View baseView;
    protected TCourseResult courseResult;
    protected TLessonsResult lessonData;
    protected RadioGroup rpTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.Logger.e(TAG, "ONCEATE_" + this.getClass().getName());
        // Registration here and unregistration in onDestroy both consult needRegisterEventBus, so
        // an override must return the same value for the fragment's whole life.
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        App.Logger.e(TAG, "ONCEATEVIEW_" + this.getClass().getName());
        // Inflated with a null parent, so layout params from the root XML element are not applied;
        // the explicit MATCH_PARENT params set next make the page fill its container.
        baseView = inflater.inflate(getContentViewID(), null);
        baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return baseView;
    }

    @Override
    public void onResume() {
        App.Logger.e(TAG, "ONRESUME_" + this.getClass().getName());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        App.Logger.e(TAG, "ONDESTROY_" + this.getClass().getName());
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        App.Logger.e(TAG, "ONPAUSE_" + this.getClass().getName());
        super.onPause();
    }

    /**
     * 判断是否需要注册订阅EventBus事件
     *
     * @return 默认为不需要
     */
    protected boolean needRegisterEventBus() {
        return false;
    }

    /**
     * Layout resource inflated in onCreateView.
     */
    protected abstract int getContentViewID();

    /**
     * 获取界面控件
     *
     * @param id
     * @return View
     */
    protected View findViewById(int id) {
        // Before onCreateView has run, both baseView and getView() are null, so lookups must wait
        // until the view exists.
        if (baseView == null) {
            baseView = getView();
        }
        return baseView.findViewById(id);
    }

    /**
     * 课程更新后被调用
     */
    protected abstract void onUpdateCourseData();

    public void setCourseResult(TCourseResult courseResult) {
        this.courseResult = courseResult;
    }

    public void setLessonData(TLessonsResult lessonData) {
        this.lessonData = lessonData;
    }

    /**
     * Replaces both references and then lets the subclass refresh; the plain setters above do not
     * trigger onUpdateCourseData.
     */
    public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData) {
        this.courseResult = courseResult;
        this.lessonData = lessonData;
        onUpdateCourseData();
    }

    public void setRpTabs(RadioGroup rpTabs) {
        this.rpTabs = rpTabs;
    }

    /**
     * A recreated host gets its tab fragments back, tagged with their tab's id, but without their
     * course data; they are removed here, and the load adds them again.
     */
    static void removeRestoredTabs(FragmentManager manager, RadioGroup tabs) {
        // Restored fragments are found by their tag, the tab RadioButton id as text, which is the
        // tag the host uses when adding them; buttons with no restored fragment are skipped.
        FragmentTransaction restored = manager.beginTransaction();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Fragment tab = manager.findFragmentByTag(String.valueOf(tabs.getChildAt(i).getId()));
            if (tab != null) {
                restored.remove(tab);
            }
        }
        // commitAllowingStateLoss avoids an exception if state was already saved, and
        // executePendingTransactions applies the removal at once, so tabs added next under the
        // same tags don't sit beside the old ones.
        restored.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }
}
