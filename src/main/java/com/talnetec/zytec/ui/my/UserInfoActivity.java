/*
 * Shows one user's profile on a pull-to-refresh screen. The user is picked by a numeric id or a
 * code from the starting intent. The first refresh runs retrieveUserDetail in the background,
 * which stores the loaded User in a field; updateUserView then draws the name, counts, follow
 * state and a rebuilt list of detail rows, and attaches click listeners once. Clicks open the
 * avatar, the user's weibo, followed and follower lists, toggle following through FriendsBiz, or
 * check a permission before opening a web page. All three async tasks are kept in fields so
 * onDestroy can cancel them.
 */
package com.talnetec.zytec.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;
import cn.zytec.android.view.pulltorefresh.PullToRefreshBase;
import cn.zytec.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.FriendsBiz;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.local.data.FollowedUserDao;
import com.talnetec.zytec.model.AttachPic;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.model.UserDetail;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.cloud_disk.MyCloudFileActivity;
import com.talnetec.zytec.util.CommonOperation;
import com.talnetec.zytec.util.ui.ImageBrowserActivity;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.ArrayList;

public class UserInfoActivity extends BaseHeaderActivity {
    /**
     * Int extra holding the user's id; when it is absent, userId becomes -1 and the profile is
     * looked up by KEY_USER_CODE instead.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_CODE = "key_user_code";

    private PullToRefreshScrollView pullToRefreshScrollView;

    private LinearLayout llDetailInfoContainer;
    private ImageView ivAvatar;
    private ImageView ivSex;
    private TextView tvName;
    private TextView tvSummary;
    private LinearLayout llWeiboCount;
    private TextView tvWeiboCount;

    private LinearLayout llFollowedCount;
    private TextView tvFollowedCount;
    private LinearLayout llFollowerCount;
    private TextView tvFollowerCount;
    private LinearLayout llHeader;
    private ImageView ivFollowState;

    /**
     * -1 means "look up by userCode". After a successful load it is replaced by the loaded user's
     * id, so it always names the profile on screen once data has arrived.
     */
    private int userId;
    private String userCode;
    private User user;
    /**
     * Guards initListener so listeners are attached only once, on the first successful draw,
     * because initListener reads user.
     */
    private boolean listenerHasInited;

    /**
     * Non-null only while a detail fetch is running (onPostExecute clears it), which lets
     * retrieveUserDetail skip overlapping refreshes.
     */
    private BizDataAsyncTask<UserDetail> detailTask;
    private BizDataAsyncTask<String> followOrNotTask;
    private BizDataAsyncTask<Boolean> canOpenUserDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setHeaderRightTextRes(R.string.pl_msg);
        // The personal-letter button stays hidden until updateUserView confirms the profile
        // belongs to someone other than the logged-in user.
        tvHeaderRight.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        userId = intent.getIntExtra(KEY_USER_ID, -1);
        userCode = intent.getStringExtra(KEY_USER_CODE);
        initView();
        // onCreate has no direct load call, so the first fetch comes from this refresh state
        // reaching onPullDownToRefresh and so retrieveUserDetail.
        pullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshingFromStart();
            }
        }, 200);
    }

    /**
     * Needs a loaded user. The header row becomes clickable, with a pressed-state background, only
     * for students, and its click leads to doCanOpenUserDetail.
     */
    private void initListener() {
        ivAvatar.setOnClickListener(this);
        llWeiboCount.setOnClickListener(this);
        llFollowedCount.setOnClickListener(this);
        llFollowerCount.setOnClickListener(this);
        ivFollowState.setOnClickListener(this);
        listenerHasInited = true;
        if (user.isStudent()) {
            llHeader.setBackgroundResource(R.drawable.common_item_selector);
            llHeader.setOnClickListener(this);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        CommonOperation.sendPersonalLetter(UserInfoActivity.this, user);
    }

    public void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        llDetailInfoContainer = (LinearLayout) findViewById(R.id.ll_detail_info_container);
        llWeiboCount = (LinearLayout) findViewById(R.id.ll_weibo);
        tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
        llFollowedCount = (LinearLayout) findViewById(R.id.ll_followed);
        tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
        llFollowerCount = (LinearLayout) findViewById(R.id.ll_follower);
        tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);
        ivFollowState = (ImageView) findViewById(R.id.iv_follow_state);
        llHeader = (LinearLayout) findViewById(R.id.ll_header);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only the pull-down gesture does anything: it reloads the profile. Pull-up is left empty.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                retrieveUserDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Lets the base header activity handle its own views first; the cases below cover this
        // screen's ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_header:
                doCanOpenUserDetail();
                break;
            case R.id.iv_avatar:
                // Wraps the face URL in a one-item AttachPic list, passed as the "pics" extra, so
                // the image browser shows just the avatar.
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, ImageBrowserActivity.class);
                    ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
                    AttachPic attachPic = new AttachPic(null, null, user.getFace());
                    attachPics.add(attachPic);
                    intent.putExtra("pics", attachPics);
                    startActivity(intent);
                }
                break;
            case R.id.tv_action_name:
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + user.getPhoneNumber()));
                startActivity(callIntent);
                break;
            case R.id.ll_weibo:
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, UserWeiboActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            case R.id.ll_followed:
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, FollowedActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            case R.id.ll_follower:
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, FollowerActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            case R.id.iv_follow_state:
                if (user != null) {
                    followOrNot();
                }
                break;
        }
    }

    /**
     * Builds one detail row from an icon resource, a label string resource and a content string.
     * It is inflated with no parent, so the caller decides the layout params when adding it.
     */
    private View genInfoItemView(int icon, int labelNameRes, String labelContent) {
        LinearLayout itemContainer = (LinearLayout) View.inflate(this, R.layout.item_user_detail_info, null);
        ImageView ivIcon = (ImageView) itemContainer.findViewById(R.id.iv_icon);
        TextView tvLabelName = (TextView) itemContainer.findViewById(R.id.tv_lable_name);
        TextView tvLabelContent = (TextView) itemContainer.findViewById(R.id.tv_lable_content);
        ivIcon.setImageResource(icon);
        tvLabelName.setText(labelNameRes);
        tvLabelContent.setText(labelContent);
        return itemContainer;
    }

    private void retrieveUserDetail() {
        // A fetch is already in flight. That task's onPostExecute will end the refresh indicator,
        // so returning here is enough.
        if (detailTask != null) {
            return;
        }
        detailTask = new BizDataAsyncTask<UserDetail>() {
            @Override
            protected UserDetail doExecute() throws ZYException, BizFailure {
                UserDetail userDetail = null;
                // Picks the lookup. With an id equal to the logged-in user's id, the no-argument
                // detail() is used; with any other id, detail(userId); with -1, detail(userCode).
                // Opened with a code only, userId is -1, so the code branch runs.
                if (userId != -1) {
                    if (isLoginUser()) {
                        userDetail = UserBiz.detail();
                    } else {
                        userDetail = UserBiz.detail(userId);
                    }
                } else {
                    userDetail = UserBiz.detail(userCode);
                }
                // userDetail is dereferenced here before the null check below, so the check only
                // guards the user field. The user field is written from the background thread and
                // read later on the UI thread. A detail without a user keeps the user shown before.
                if (userDetail.getUser() != null)
                    user = userDetail.getUser();

                if (userDetail != null && user != null) {
                    // Adopts the loaded id. A screen opened by code, whose user has id 42, will
                    // therefore use the id branch (detail(42) or detail()) on the next pull, and
                    // isLoginUser compares against 42.
                    userId = user.getId();
                    if (isLoginUser()) {
                        // 将当前组织ID赋值给用户对象，并缓存到本地
                        user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
                        App.updateCacheUser(user);
                    }
                }
                return userDetail;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                detailTask = null;
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            protected void onExecuteSucceeded(UserDetail userDetail) {
                // Checks the field rather than the returned detail. A detail without a user
                // therefore redraws the previously loaded user, if there was one.
                if (user != null)
                    updateUserView();
            }
        };
        detailTask.execute();
    }

    /**
     * 判断是否能够开通用户详细信息
     */
    private void doCanOpenUserDetail() {
        // Each header click creates a new task that shows the simple loading view and replaces the
        // field. onDestroy can only cancel the most recent one.
        canOpenUserDetailTask = new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                return UserBiz.canOpenUserDetail(user.getCode());
            }

            @Override
            protected void onExecuteSucceeded(Boolean canOpenUserDetail) {
                // Allowed users get a web page whose URL is the server host plus a fixed path
                // ending in the user's code. Otherwise the no-permission string is shown through
                // App.Logger.t.
                if (canOpenUserDetail) {
                    Intent intent = new Intent(UserInfoActivity.this, WebActivity.class);
                    String url = AppConfig.SERVER_HOST + "/talnetec_apps/index.php/UserExtend/Index/index/otherCode/" + user.getCode();
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    App.Logger.t(UserInfoActivity.this, getString(R.string.no_permission_look_material));
                }
            }
        };
        canOpenUserDetailTask.execute();
    }

    /**
     * Toggles the follow relation. doExecute sends follow when the cached state is "unfollow" and
     * unfollow for any other state. The server's reply is the new state, which sets the icon,
     * updates the local FollowedUserDao and is written back into user, so the next tap goes the
     * other way. Example: "eachfollow" leads to unfollow, the reply "unfollow" shows the unfollow
     * icon and deletes the local record.
     */
    private void followOrNot() {
        followOrNotTask = new BizDataAsyncTask<String>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(String isFollowed) {
                FollowedUserDao followedUserDao = FollowedUserDao.getInstance();

                if (isFollowed.equals("unfollow")) {
                    ivFollowState.setImageResource(R.drawable.icon_user_info_unfollow);
                    followedUserDao.deleteFollowedUserByUId(user.getId());
                } else {
                    // Any reply other than "unfollow" stores the user locally. Only "havefollow"
                    // and "eachfollow" change the icon; another value keeps the old image.
                    followedUserDao.addFollowedUser(user);
                    if (isFollowed.equals("havefollow"))
                        ivFollowState.setImageResource(R.drawable.icon_user_info_has_followed);
                    else if (isFollowed.equals("eachfollow"))
                        ivFollowState.setImageResource(R.drawable.icon_user_info_each_follow);
                }

                // Caching the reply here is what makes doExecute choose the opposite call next
                // time.
                user.setIsFollowed(isFollowed);
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String isFollowed = user.getIsFollowed();
                if (isFollowed.equals("unfollow"))
                    return FriendsBiz.follow(user.getId());
                else
                    return FriendsBiz.unfollow(user.getId());
            }
        };
        followOrNotTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailTask != null) {
            detailTask.cancel(true);
        }
        if (followOrNotTask != null) {
            followOrNotTask.cancel(true);
        }
        if (canOpenUserDetailTask != null) {
            canOpenUserDetailTask.cancel(true);
        }
    }

    /**
     * Redraws everything from the user field. It runs after every successful refresh, so each part
     * overwrites or rebuilds what an earlier call drew.
     */
    private void updateUserView() {
        String username = user.getUserName();
        String face = user.getFace();
        tvName.setText(username);
        setHeaderCenterTextStr(username);

        // An empty face URL leaves the avatar as it was, either the layout's image or the
        // previously loaded one.
        if (!StringUtil.isEmpty(face)) {
            LoadImageUtil.loadImage(this, face, R.drawable.user_center_avatar_default,
                    R.drawable.user_center_avatar_default, ivAvatar);
        }

        int sex = user.getSex();

        ivSex.setVisibility(View.VISIBLE);
        // 1 shows the male icon and 0 the female icon; any other value hides the sex icon but
        // keeps its space (INVISIBLE).
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.male);
        } else if (sex == 0) {
            ivSex.setImageResource(R.drawable.female);
        } else {
            ivSex.setVisibility(View.INVISIBLE);
        }

        String summary = user.getMood();
        tvSummary.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(summary)) {
            tvSummary.setText(summary);
        } else {
            tvSummary.setText(R.string.no_summary);
        }

        // Prefixing "" turns the int into text; passing a bare int to setText would make it be
        // read as a string resource id.
        tvWeiboCount.setText("" + user.getWeiboCount());
        tvFollowedCount.setText("" + user.getFollowingCount());
        tvFollowerCount.setText("" + user.getFollowerCount());

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        llDetailInfoContainer.removeAllViews();

        // The cloud-disk row appears only for userType 1 when the app config enables it. It gets a
        // bottom margin, and tapping it opens that user's files with the id passed as "key_int".
        if (user.getUserType() == 1 && AppConfig.IS_SUPPORT_CLOUD_DISK) {
            View itemView = genInfoItemView(R.drawable.icon_user_info_cloud_disk, R.string.courseware, "");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.lable_margin_in_my_fragment));
            llDetailInfoContainer.addView(itemView, layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, MyCloudFileActivity.class);
                    intent.putExtra("key_int", user.getId());
                    startActivity(intent);
                }
            });
        }

        String identity = user.getIdentity();
        if (!StringUtil.isEmpty(identity)) {
            String userIdentityParam = user.getUserIdentityParam();
            // The row text is the identity followed by the parameter in brackets, e.g. "A" and "B"
            // give "A(B)".
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_identity, R.string.identity, identity + "(" + userIdentityParam + ")"));
        }

        String email = user.getEmail();
        if (!StringUtil.isEmpty(email)) {
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_email, R.string.email, email));
        }

        String college = user.getCollege();
        if (!StringUtil.isEmpty(college)) {
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_yuan, R.string.college, college));
        }

        String specialty = user.getSpecialty();
        if (!StringUtil.isEmpty(specialty)) {
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_xi, R.string.specialty, specialty));
        }

        String grade = user.getGrade();
        if (!StringUtil.isEmpty(grade)) {
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_ji, R.string.grade, grade));
        }

        String clazz = user.getClazz();
        if (!StringUtil.isEmpty(clazz)) {
            llDetailInfoContainer.addView(genInfoItemView(R.drawable.icon_user_info_ban, R.string.clazz, clazz));
        }

        // Only the last detail row gets the pressed-state background. With no rows, nothing is
        // changed.
        if (llDetailInfoContainer.getChildCount() > 0) {
            llDetailInfoContainer.getChildAt(llDetailInfoContainer.getChildCount() - 1).setBackgroundResource(R.drawable.common_item_selector);
        }


        // The follow icon and message button are shown only for other users. On the logged-in
        // user's own profile they keep their earlier visibility, which for the message button is
        // the INVISIBLE set in onCreate.
        if (!isLoginUser()) {
            tvHeaderRight.setVisibility(View.VISIBLE);
            ivFollowState.setVisibility(View.VISIBLE);

            String isFollowed = user.getIsFollowed();

            // The icon matches the same three states that followOrNot handles; any other value
            // leaves the icon as it was.
            if (isFollowed.equals("unfollow"))
                ivFollowState.setImageResource(R.drawable.icon_user_info_unfollow);
            else if (isFollowed.equals("havefollow"))
                ivFollowState.setImageResource(R.drawable.icon_user_info_has_followed);
            else if (isFollowed.equals("eachfollow"))
                ivFollowState.setImageResource(R.drawable.icon_user_info_each_follow);
        }

        // Attached after the first draw because initListener needs user to decide whether the
        // header is clickable.
        if (!listenerHasInited) {
            initListener();
        }
    }

    /**
     * Compares the userId field with the logged-in user's id. Before a load that field may be -1,
     * and afterwards it is the loaded user's id.
     */
    private boolean isLoginUser() {
        User u = App.getCurrentUser();
        return userId == u.getId();
    }
}
