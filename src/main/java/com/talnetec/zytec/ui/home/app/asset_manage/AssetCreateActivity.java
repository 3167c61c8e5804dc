/*
 * The form opens with the serial number taken from "key_string". The department comes from the
 * search option unless that value is the "all" mark. The header's right button gathers the trimmed
 * fields into an Asset and insists on a non-empty serial number. It then sends the asset with
 * AssetsManageBiz.createAsset on a background task and closes the screen once that succeeds.
 */
package com.talnetec.zytec.ui.home.app.asset_manage;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.AssetsManageBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;

/**
 * Form for a new asset, opened from the scanner for a code that was not found: the serial number
 * comes from "key_string", the department from the search option ("asset_search_option").
 */
public class AssetCreateActivity extends BaseHeaderActivity {
    /**
     * One EditText per Asset string field and a checkbox for inService; the form has no control
     * for haveImage.
     */
    private EditText edtSn;
    private EditText edtName;
    private EditText edtModel;
    private EditText edtDept;
    private EditText edtIntegrator;
    private EditText edtArea;
    private EditText edtBuilding;
    private EditText edtLocation;
    private EditText edtAliasRemark;
    private CheckBox cbInService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_create);
        setHeaderCenterTextRes(R.string.asset_create);
        setHeaderRightTextRes(R.string.asset_save);

        edtSn = (EditText) findViewById(R.id.edt_asset_sn);
        edtName = (EditText) findViewById(R.id.edt_asset_name);
        edtModel = (EditText) findViewById(R.id.edt_asset_model);
        edtDept = (EditText) findViewById(R.id.edt_asset_dept);
        edtIntegrator = (EditText) findViewById(R.id.edt_asset_integrator);
        edtArea = (EditText) findViewById(R.id.edt_asset_area);
        edtBuilding = (EditText) findViewById(R.id.edt_asset_building);
        edtLocation = (EditText) findViewById(R.id.edt_asset_location);
        edtAliasRemark = (EditText) findViewById(R.id.edt_asset_alias_remark);
        cbInService = (CheckBox) findViewById(R.id.cb_asset_in_service);

        edtSn.setText(getIntent().getStringExtra("key_string"));
        // The option extra is required; without it so is null and the next line throws.
        AssetSearchOption so = (AssetSearchOption) getIntent().getSerializableExtra("asset_search_option");
        // "全部" is the search form's "no department chosen", not a department.
        if (!getString(R.string.all).equals(so.getDept())) {
            // A department of "" from the scan path is copied as well, which leaves the field
            // empty either way.
            edtDept.setText(so.getDept());
        }
    }

    @Override
    protected void onClickHeaderRight() {
        final Asset asset = new Asset();
        asset.setSn(edtSn.getText().toString().trim());
        // The serial number is the only required field. Because it is trimmed first, a value of "
        // " fails the check, and nothing further is read or sent.
        if (StringUtil.isEmpty(asset.getSn())) {
            App.Logger.t(this, R.string.asset_sn_required);
            return;
        }
        asset.setName(edtName.getText().toString().trim());
        asset.setModel(edtModel.getText().toString().trim());
        asset.setDept(edtDept.getText().toString().trim());
        asset.setIntegrator(edtIntegrator.getText().toString().trim());
        asset.setArea(edtArea.getText().toString().trim());
        asset.setBuilding(edtBuilding.getText().toString().trim());
        asset.setLocation(edtLocation.getText().toString().trim());
        asset.setAliasRemark(edtAliasRemark.getText().toString().trim());
        // haveImage is left at Asset's default of false, as Asset has no setter for it.
        asset.setInService(cbInService.isChecked());

        new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {

            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                AssetsManageBiz.createAsset(asset);
                // createAsset's return value is not used, and onExecuteSucceeded ignores its
                // argument, so null is returned.
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                App.Logger.t(AssetCreateActivity.this, R.string.asset_created);
                // The screen closes only on success; on failure the form stays filled in so the
                // user can retry.
                finish();
            }
        }.execute();
    }
}
