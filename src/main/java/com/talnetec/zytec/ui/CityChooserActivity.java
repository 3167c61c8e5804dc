/*
 * Shows one province's city names and reports the chosen city back through EventBus. The province
 * and cities come from Intent extras set by AreaItemAdapter. The adapter here has no area map, so
 * every click marks a city as selected and makes the header show an OK action. OK posts a
 * PersonalProfileSettingEvent with the province and city, then closes the screen.
 */
package com.talnetec.zytec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CityChooserActivity extends BaseHeaderActivity implements AreaItemAdapter.OnAreaItemClickListener
{
	private ArrayList<String> cities;
	private String selectedProvince;
	private AreaItemAdapter areaItemAdapter;
	
	private ListView lvCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The subclass layout must be set before lvCity is looked up, because BaseActivity
		// inflates it into the shared frame.
		setContentView(R.layout.activity_choose_province_and_city);
		setHeaderCenterTextRes(R.string.personal_profile_choose_area);
		
		lvCity = (ListView)findViewById(R.id.lv_area);
		
		// 1.设置header
		setHeaderView();
		// setHeaderView runs before initData, so the header is added before setAdapter, as older
		// ListView versions require.
		initData();
	}
	private void initData()
	{
		Intent intent = getIntent();
		selectedProvince = intent.getStringExtra(ExtraConfig.IntentExtraKey.PROVICE);
		// 市级的数据
		cities = intent.getStringArrayListExtra(ExtraConfig.IntentExtraKey.CITIES);
		
		// The two-argument constructor leaves the area map null, so each city is a leaf and is
		// selected on click.
		areaItemAdapter = new AreaItemAdapter(this, cities);
		areaItemAdapter.setOnAreaItemClickListener(this);
		lvCity.setAdapter(areaItemAdapter);
	}
	private void setHeaderView()
	{
		LinearLayout llCityChooserHeader = (LinearLayout)
				View.inflate(this, R.layout.header_province_and_city, null);
		lvCity.addHeaderView(llCityChooserHeader);
	}
	
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
	}
	// 点击确定后发送选中的省市并关闭
	@Override
	protected void onClickHeaderRight()
	{
		// Only the province and city are filled in and the other five fields are null. If no city
		// was clicked, the city is null, and FillInPersonalProfileActivity's StringUtil.isEmpty
		// check then skips it.
		EventBus.getDefault().post(new PersonalProfileSettingEvent(
				selectedProvince,
				areaItemAdapter.getCurrentSelectedArea(),
				null, null, null, null, null));
		finish();
	}
	// 点击item后，头右出现ok
	@Override
	public void clickAreaItem()
	{
		setHeaderRightTextRes(R.string.ok);
	}

	

}
