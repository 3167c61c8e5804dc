/*
 * Lets the user pick cloud-disk files and returns the picks to whoever started it. It first logs
 * in to the cloud service in the background with the current user's code and stored password. On
 * success it passes the token to the list view and to a new, empty adapter. The adapter holds the
 * same selection list as this activity and edits it when files are tapped. Directories and
 * searches are pushed as fragments onto `fragmentCache`, and back pops them. OK posts an
 * `OnSelectedCloudFileOkEvent` with `requestId` and the selection, then finishes.
 */
package com.talnetec.zytec.ui.home.app.cloud_disk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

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
import com.talnetec.zytec.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.zytec.ui.home.app.cloud_disk.model.CloudNode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseCloudFileActivity extends BaseHeaderActivity {
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
    private LoadingView loadingView;
    private BizDataAsyncTask<String> loginTask;
    /**
     * Stack of fragments shown over the root list, with the top one last; whether it is empty
     * decides if the header's left view is a back button.
     */
    private List<CloudNodeFragment> fragmentCache = new ArrayList<>();
    private CloudNodeListView lv;
    private String token;
    private TextView tvOk;
    /**
     * The adapter stores this same list instance and adds or removes files on taps, so sizes read
     * here already include those edits.
     */
    private List<CloudNode> curSelectedCloudFileList = new ArrayList<>();
    /**
     * Sent back unchanged in the OK event so the receiver can match the result to its request; it
     * is -1 when the extra is absent.
     */
    private long requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cloud_file);

        setHeaderCenterTextRes(R.string.my_file);
        setHeaderRightTextRes(R.string.cancel);

        // `init` must run first because the login task's callbacks use `loadingView` and `lv`,
        // which `init` looks up.
        init();

        login();
    }

    private void init() {
        Intent intent = getIntent();

        requestId = intent.getLongExtra("key_string", -1);

        @SuppressWarnings("unchecked")
        ArrayList<CloudNode> selectedFiles
                = (ArrayList<CloudNode>) intent.getSerializableExtra("current_selected_cloud_files");

        tvOk = (TextView) findViewById(R.id.tv_ok);
        // Pre-selected files are copied in, and the OK label shows their count in parentheses,
        // e.g. two files give "(2)" after the text.
        if (selectedFiles != null && selectedFiles.size() != 0) {
            curSelectedCloudFileList.addAll(selectedFiles);
            tvOk.setText(getString(R.string.ok) + "(" + curSelectedCloudFileList.size() + ")");
        }
        tvOk.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        lv = (CloudNodeListView) findViewById(R.id.lv);
        loadingView = (LoadingView) findViewById(R.id.prompt_view);
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // A failed login shows the error state; reloading from it simply runs the whole
                // login again.
                login();
            }
        });
    }

    /**
     * Builds and runs a new background task on each call: it shows loading, calls `UserBiz.login`,
     * and on success stores the token and installs the adapter. Finally it hides the prompt or
     * shows the error state, depending on the outcome.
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
                ChooseCloudFileActivity.this.token = token;
                lv.setToken(ChooseCloudFileActivity.this.token);
                // The adapter starts with no rows.
                List<BaseModel> list = new ArrayList<>();
                CloudNodeAdapter adapter = new CloudNodeAdapter(list, ChooseCloudFileActivity.this);
                // Handing over the shared list lets rows show marks for files that were
                // pre-selected or picked in fragments.
                adapter.setSelectedCloudNodeList(curSelectedCloudFileList);
                adapter.setToken(ChooseCloudFileActivity.this.token);
                lv.setAdapter(adapter);
            }
        };
        loginTask.execute();
    }


    /**
     * Gives the fragment the selection and token, then adds it over the container with slide
     * animations. On the first push it turns the header's left view into a back button.
     */
    public void showNextFragment(CloudNodeFragment fragment) {
        fragment.setCurSelectedCloudNodeList(curSelectedCloudFileList);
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


    /**
     * Called by the adapter after each toggle. The label is the plain OK text at zero and carries
     * the count otherwise, e.g. 3 selected gives "(3)".
     */
    public void onUpdateSelectedNode() {
        int count = curSelectedCloudFileList.size();
        if (count == 0) {
            tvOk.setText(R.string.ok);
        } else {
            tvOk.setText(getString(R.string.ok) + "(" + count + ")");
        }
    }


    @Override
    protected void onClickHeaderLeft() {
        doBack();
    }

    @Override
    protected void onClickHeaderRight() {
        // Cancel finishes without posting any event, so the caller receives no result.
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
            case R.id.tv_ok:
                // With nothing selected, a message is shown and the activity stays open.
                if (curSelectedCloudFileList.size() == 0) {
                    App.Logger.t(this, R.string.no_selected_any_file);
                    return;
                }
                EventBus.getDefault().post
                        (new OnSelectedCloudFileOkEvent(requestId, curSelectedCloudFileList));
                finish();
                break;
        }
    }

    /**
     * With no fragments stacked, back leaves the activity. Otherwise it removes the top fragment,
     * and once the stack is empty again it restores the header's left view to its original look.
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
}
