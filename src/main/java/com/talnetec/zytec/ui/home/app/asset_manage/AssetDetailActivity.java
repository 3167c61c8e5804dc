/*
 * Reads the Asset in "asset_obj" and appends one label/value row per field to the container, in a
 * fixed order. The two boolean fields are rendered as yes/no strings. Nothing on the screen is
 * editable, and the asset is not fetched again.
 */
package com.talnetec.zytec.ui.home.app.asset_manage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;

/**
 * Read-only view of one asset (extra "asset_obj").
 */
public class AssetDetailActivity extends BaseHeaderActivity {
    private LinearLayout llContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_detail);
        setHeaderCenterTextRes(R.string.asset_detail);

        // The extra is required; a missing one leaves asset null and the first addRow throws.
        Asset asset = (Asset) getIntent().getSerializableExtra("asset_obj");
        // The container must be found before the first addRow, since every row is appended to it.
        llContainer = (LinearLayout) findViewById(R.id.ll_asset_detail_container);
        addRow(R.string.asset_label_sn, asset.getSn());
        addRow(R.string.asset_label_name, asset.getName());
        addRow(R.string.asset_label_model, asset.getModel());
        addRow(R.string.asset_label_dept, asset.getDept());
        addRow(R.string.asset_label_integrator, asset.getIntegrator());
        addRow(R.string.asset_label_area, asset.getArea());
        addRow(R.string.asset_label_building, asset.getBuilding());
        addRow(R.string.asset_label_location, asset.getLocation());
        addRow(R.string.asset_label_alias_remark, asset.getAliasRemark());
        // Booleans use the asset_yes/asset_no strings so they read as words rather than "true" or
        // "false".
        addRow(R.string.asset_label_in_service, getString(asset.isInService() ? R.string.asset_yes : R.string.asset_no));
        addRow(R.string.asset_label_have_image, getString(asset.isHaveImage() ? R.string.asset_yes : R.string.asset_no));
    }

    private void addRow(int labelRes, String value) {
        // The row is inflated without a parent, and addView attaches it below the rows already
        // added.
        View row = View.inflate(this, R.layout.user_detail_info_item, null);
        ((TextView) row.findViewById(R.id.tv_label)).setText(labelRes);
        ((TextView) row.findViewById(R.id.tv_value)).setText(value);
        llContainer.addView(row);
    }
}
