/*
 * Lets the user scan a code with ScannerView, then looks the code up in the background with
 * AssetsManageBiz.findAssetsBySn. A found asset opens AssetDetailActivity and closes this screen.
 * On a lookup failure, users without edit rights get the base failure handling and the screen
 * closes. Users with edit rights are asked whether to create an asset, with the code and the
 * incoming search option passed to AssetCreateActivity. The running lookup is kept in a field so
 * onDestroy can cancel it.
 */
package com.talnetec.zytec.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zytec.android.utils.PromptOkCancel;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.AssetsManageBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.zytec.widget.ScannerView;

public class ScannerAssetActivity extends BaseActivity {
	private AssetSearchOption so;
	private BizDataAsyncTask<Asset> checkAssetCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_asset);

		// The option built by AssetSearchActivity; it is only forwarded to the create screen.
		so = (AssetSearchOption) getIntent().getSerializableExtra(
				"asset_search_option");
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((ScannerView) findViewById(R.id.scanner_view)).setOnScanListener(new ScannerView.OnScanListener() {
			@Override
			public void onScan(String code) {
				checkAssetCode(code);
			}
		});
	}

	/**
	 * 查询二维码或者条形码对应的资产编码是否存在。
	 * 
	 * @param code
	 *            二维码或者条形码对应的资产编码。
	 */
	private void checkAssetCode(final String code) {
		// A new lookup task is created for each scanned code, and the field always refers to the
		// latest one.
		checkAssetCodeTask = new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {

			@Override
			protected void onExecuteSucceeded(Asset asset) {
				// 如果存在，跳转到资产详细信息页面(AssetDetailActivity)
				Intent intent = new Intent(ScannerAssetActivity.this,
						AssetDetailActivity.class);
				intent.putExtra("asset_obj", asset);
				startActivity(intent);
				finish();
			}

			@Override
			protected void onExecuteFailure(BizFailure fail) {
				// 如果账号没有编辑权限，则直接走基类的处理方法
				if (!AssetSearchActivity.authority.canEdit()) {
					super.onExecuteFailure(fail);
					finish();
				} else {
					// 如果账号有编辑权限且根据二维码或者条形码对应的资产编码查询，资产不存在，则提示是否创建新的资产
					new PromptOkCancel(ScannerAssetActivity.this) {

						@Override
						protected void onOk() {
							// 确认后跳转到创建新资产页面
							Intent intent = new Intent(
									ScannerAssetActivity.this,
									AssetCreateActivity.class);
							// The scanned code is passed under "key_string" together with the
							// search option.
							intent.putExtra("key_string", code);
							intent.putExtra("asset_search_option", so);
							startActivity(intent);
							finish();
						}

						@Override
						protected void onCancel() {
							finish();
						}

					}.show(R.string.prompt, getString(
							R.string.record_not_exist_prompt_record, code));
				}
			}

			@Override
			protected Asset doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.findAssetsBySn(code);
			}

		};

		checkAssetCodeTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (checkAssetCodeTask != null) {
			// Cancels a lookup that is still pending when this screen is destroyed.
			checkAssetCodeTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
