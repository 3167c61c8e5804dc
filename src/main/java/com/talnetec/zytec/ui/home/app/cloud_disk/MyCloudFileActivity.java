/*
 * Shows the user's cloud files, or a teacher's courseware when a non-zero teacher id arrives in
 * the intent. It logs in to the cloud service in the background, then passes the token to the list
 * view and to a new, empty adapter. Tapping a file opens it, and the adapter reads `getTeacherId`
 * for the download key. Directories and searches are pushed as fragments onto `fragmentCache`, and
 * back pops them before finishing.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.cloud_disk.biz.UserBiz;

import java.util.ArrayList;
import java.util.List;

public class MyCloudFileActivity extends BaseHeaderActivity {
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
    private LoadingView loadingView;
    private BizDataAsyncTask<String> loginTask;
    private CloudNodeListView lv;
    /**
     * Stack of fragments shown over the root list, with the top one last; whether it is empty
     * decides if the header's left view is a back button.
     */
    private List<CloudNodeFragment> fragmentCache = new ArrayList<>();
    private String token;
    /**
     * 0 means the user's own files; any other value switches the list to that teacher's
     * courseware.
     */
    private int teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud_file);

        setHeaderCenterTextRes(R.string.my_file);
        setHeaderRightTextRes(R.string.close);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        teacherId = intent.getIntExtra("key_int", 0);

        // `init` must run first because the login task's callbacks use `loadingView` and `lv`,
        // which `init` looks up.
        init();

        login();
    }

    private void init() {
        findViewById(R.id.ll_search).setOnClickListener(this);
        lv = (CloudNodeListView) findViewById(R.id.lv);
        loadingView = (LoadingView) findViewById(R.id.prompt_view);
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // Reload from the error state retries the whole login.
                login();
            }
        });
    }

    /**
     * Same login flow as the file chooser: it shows loading, calls `UserBiz.login` in the
     * background, stores the token, and hides the prompt or shows the error state.
     */
    private void login() {
        loginTask = new BizDataAsyncTask<String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
            }

            @Override
            protected void onPostExecute(Boolean isSucceeded) {
                super.onPostExecute(isSucceeded);
                if (isSucceeded) {
                    loadingView.hide();
                } else {
                    loadingView.showForError();
                }
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return UserBiz.login(App.getCurrentUser().getCode(),
                        AppLocalCache.getPassword());
            }

            @Override
            protected void onExecuteSucceeded(String token) {
                MyCloudFileActivity.this.token = token;
                lv.setToken(MyCloudFileActivity.this.token);
                // The list switches to courseware mode only for a non-zero teacher id, before the
                // adapter is installed.
                if (teacherId != 0) {
                    lv.setTeacherId(teacherId);
                    lv.setShowTeacherCourseware(true);
                }
                List<BaseModel> list = new ArrayList<>();
                // No selection list is given, which is fine because the adapter reads it only in
                // the chooser activity.
                CloudNodeAdapter adapter = new CloudNodeAdapter(list, MyCloudFileActivity.this);
                adapter.setToken(MyCloudFileActivity.this.token);
                lv.setAdapter(adapter);
            }
        };
        loginTask.execute();
    }

    /**
     * Gives the fragment the token and adds it over the container with slide animations. On the
     * first push it turns the header's left view into a back button.
     */
    public void showNextFragment(CloudNodeFragment fragment) {
        fragment.setToken(token);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left, R.anim.left_to_right);
        ft.add(FRAGMENT_CONTAINER_ID, fragment);


        // 倘若之前缓存的fragment数量为0时肯定需要显示返回按钮
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText(R.string.back);
            Drawable drawable
                    = getResources().getDrawable(R.drawable.btn_return_white_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }
        // Cached before commit so that `doBack` can remove exactly this fragment later.
        fragmentCache.add(fragment);
        ft.commit();
    }

    @Override
    protected void onClickHeaderLeft() {
        doBack();
    }

    @Override
    protected void onClickHeaderRight() {
        // Close finishes even while fragments are stacked.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        CloudNodeFragment fragment;
        switch (v.getId()) {
            case R.id.ll_search:
                fragment = new CloudNodeSearchFragment();
                // The token is null if login has not yet succeeded.
                fragment.setToken(token);
                showNextFragment(fragment);
                break;
        }
    }

    /**
     * With no fragments stacked, back leaves the activity. Otherwise it removes the top fragment,
     * and it restores the header's left view when the stack becomes empty.
     */
    private void doBack() {
        if (fragmentCache.size() == 0) {
            finish();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                    R.anim.right_to_left, R.anim.left_to_right);
            ft.remove(fragmentCache.get(fragmentCache.size() - 1));
            fragmentCache.remove(fragmentCache.size() - 1);
            //当移除最后一个fragment时需要隐藏返回按钮
            if (fragmentCache.size() == 0) {
                tvHeaderLeft.setText("");
                tvHeaderLeft.setCompoundDrawables(null, null, null, null);
                tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
            }
            ft.commit();
        }
    }

    /**
     * System back behaves the same as the header's back, popping fragments before finishing.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected int getHeaderViewRes() {
        return R.layout.create_message_header;
    }

    /**
     * Read by the adapter when it requests a download key.
     */
    public int getTeacherId() {
        return teacherId;
    }
}
