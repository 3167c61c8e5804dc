/*
 * Shows the course's discussion list with an add button that only joined members see. Tapping add
 * hides the button and opens a full-screen popup below the tab bar with options to ask a question
 * or publish a talk; every way of closing the popup brings the button back through its dismiss
 * listener. The list's data is the talks list shared with the adapter, which in this class grows
 * only through TalkChangeEvent, delivered on the main thread by the event bus.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.teaching.event.AddSpaceEvent;
import com.talnetec.zytec.ui.teaching.event.TalkChangeEvent;
import com.talnetec.zytec.ui.teaching.view.TalkSpaceAdapter;
import com.talnetec.zytec.ui.teaching.view.TalkSpaceListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabFragmentTalk extends BaseCourseTabFragment implements View.OnClickListener {
    private List<BaseModel> talks;
    private TalkSpaceListView lvTalk;
    private TalkSpaceAdapter talkSpaceAdapter;

    private LinearLayout llTalkAdd;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.tab_talk;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupEvents();
    }

    private void initViews() {
        llTalkAdd = (LinearLayout) findViewById(R.id.ll_talk_add);
        // Decided once from membership at creation; onUpdateCourseData is empty, so a later join
        // does not change it in this tab.
        if (!courseResult.hasJoined()) {
            llTalkAdd.setVisibility(View.GONE);
        }else {
            llTalkAdd.setVisibility(View.VISIBLE);
        }
        lvTalk = (TalkSpaceListView) findViewById(R.id.lv_talk);
        lvTalk.setPullRefreshEnable(false);
        lvTalk.setCourseId(courseResult.getCourse().getId());
        // The adapter keeps this same list, so adding to talks and notifying the adapter is how
        // the list view changes.
        talks = new ArrayList<>();
        talkSpaceAdapter = new TalkSpaceAdapter(talks, getActivity());
        lvTalk.setAdapter(talkSpaceAdapter);
    }

    private void setupEvents() {
        llTalkAdd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_talk_add:
                // The button stays hidden while the popup is open; the dismiss listener shows it
                // again.
                llTalkAdd.setVisibility(View.GONE);
                // rpTabs is the RadioGroup set by the host, so the popup drops down directly
                // beneath the tab bar.
                showTalkWindow(rpTabs);
                break;
            default:
                break;
        }
    }

    /**
     * 显示发起讨论窗口
     */
    private void showTalkWindow(View view) {
        // Builds a new popup on each call; each option, the close icon and the backdrop all end in
        // dismiss.
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setOutsideTouchable(true);
        View convertView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_comment_add, null);

        final ImageView ivCross = (ImageView) convertView.findViewById(R.id.iv_cross);
        // The cross icon plays an opening rotation as the popup appears.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_nor);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null) {
            ivCross.startAnimation(rotateAnimation);
        }
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_pre);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                if (rotateAnimation != null) {
                    ivCross.startAnimation(rotateAnimation);
                }
                // Dismissal waits for the closing animation's duration, so the reverse rotation is
                // seen before the popup closes.
                ivCross.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, rotateAnimation.getDuration());
            }
        });

        LinearLayout questionLayout = (LinearLayout) convertView.findViewById(R.id.ll_ask_quastion);
        questionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AskQuastionActivity.class);
                // Both options pass the course id as "tcourse_id" and then dismiss, which restores
                // the add button.
                intent.putExtra("tcourse_id", courseResult.getCourse().getId());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        LinearLayout talkLayout = (LinearLayout) convertView.findViewById(R.id.ll_publish_talk);
        talkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishTalkActivity.class);
                intent.putExtra("tcourse_id", courseResult.getCourse().getId());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // Taps on the popup's root layout, outside the option rows, close it.
        convertView.findViewById(R.id.rl_pop_comment_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llTalkAdd.setVisibility(View.VISIBLE);
            }
        });
        popupWindow.setContentView(convertView);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int nTop = location[1];

        // Sized to fill the window, so a tap anywhere outside the option rows lands on the root
        // layout handled above.
        popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.transparent_image));
        popupWindow.setAnimationStyle(R.style.quick_window_style_alpha);
        // Focusable lets the popup take focus, so key events such as back go to it first.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTalkChangeEvent(TalkChangeEvent event) {
        // Inserted at index 0 so the newest talk is listed first; main-thread delivery keeps the
        // adapter update on the UI thread.
        talks.add(0, event.getTalk());
        talkSpaceAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSpaceEvent(AddSpaceEvent event) {
        // Shows the add button again whether or not a popup is open.
        llTalkAdd.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onUpdateCourseData() {
    }
}
