/*
 * The activity pages through AssetsManageBiz.searchAssets for the option in "asset_search_option",
 * PAGE_SIZE items at a time, and appends each page to the assets list. A footer "load more" view
 * asks for the next page and is removed once a page comes back short. The page counter advances
 * only on success, so a failed load requests the same page again. A row opens AssetDetailActivity
 * with its asset.
 */
package com.talnetec.zytec.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.AssetsManageBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of an asset search (extra "asset_search_option"), a page at a time; a row opens the
 * asset's detail page.
 */
public class AssetListActivity extends BaseHeaderActivity {
    /**
     * Both the request size and the threshold of the last-page test.
     */
    private static final int PAGE_SIZE = 20;
    private AssetSearchOption so;
    private List<Asset> assets = new ArrayList<Asset>();
    private ArrayAdapter<Asset> adapter;
    private ListView lv;
    private TextView tvLoadMore;
    /**
     * Number of pages loaded so far; requests ask for page + 1, so server pages start at 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_list);
        setHeaderCenterTextRes(R.string.asset_list);

        so = (AssetSearchOption) getIntent().getSerializableExtra("asset_search_option");

        lv = (ListView) findViewById(R.id.lv_asset);
        tvLoadMore = new TextView(this);
        tvLoadMore.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(this, 12);
        tvLoadMore.setPadding(padding, padding, padding, padding);
        tvLoadMore.setText(R.string.asset_load_more);
        // The activity is the listener; onClick tells the footer apart from other clicks.
        tvLoadMore.setOnClickListener(this);
        // The footer is not selectable, so tapping it fires no item click; only its own click
        // listener reacts.
        lv.addFooterView(tvLoadMore, null, false);

        // Passing text1 lets ArrayAdapter's own binding work, while getView overwrites both text
        // lines for every row.
        adapter = new ArrayAdapter<Asset>(this, android.R.layout.simple_list_item_2, android.R.id.text1, assets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Asset asset = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(asset.getName() + "  " + asset.getSn());
                ((TextView) view.findViewById(android.R.id.text2)).setText(asset.getModel() + "  "
                        + asset.getArea() + asset.getBuilding() + asset.getLocation());
                return view;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AssetListActivity.this, AssetDetailActivity.class);
                // The footer sits after the items, so position indexes assets directly.
                intent.putExtra("asset_obj", assets.get(position));
                startActivity(intent);
            }
        });

        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvLoadMore) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        new BizDataAsyncTask<List<Asset>>(getSimpleLoadingView()) {

            @Override
            protected List<Asset> doExecute() throws ZYException, BizFailure {
                // After two full pages page is 2, so this asks for page 3.
                return AssetsManageBiz.searchAssets(so, page + 1, PAGE_SIZE);
            }

            @Override
            protected void onExecuteSucceeded(List<Asset> result) {
                page++;
                assets.addAll(result);
                adapter.notifyDataSetChanged();
                // A short page is the last one.
                if (result.size() < PAGE_SIZE) {
                    lv.removeFooterView(tvLoadMore);
                }
                // The empty view is attached only after the first load, so no "empty" message
                // flashes while that load runs.
                lv.setEmptyView(findViewById(R.id.tv_asset_empty));
            }
        }.execute();
    }
}
