/*
 * Loads a province-to-cities map from the bundled provinceAndCity.json asset, keeps its keys in
 * file order as the province list, and shows them through AreaItemAdapter under an inflated
 * header. Once an area item is clicked the header's right text becomes OK. Tapping that text posts
 * a PersonalProfileSettingEvent with the adapter's selected area and all other fields null.
 */
package com.talnetec.zytec.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择省份和城市的窗口
 */
public class ProvinceChooserActivity extends BaseHeaderActivity implements
		AreaItemAdapter.OnAreaItemClickListener {

	private ListView lvProvince;
	/**
	 * A LinkedHashMap keeps the provinces in the order they appear in the JSON, and that order
	 * carries into the provinces list.
	 */
	private LinkedHashMap<String, ArrayList<String>> areaMap;
	private AreaItemAdapter areaItemAdapter;
	private List<String> provinces = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_province_and_city);

		lvProvince = (ListView) findViewById(R.id.lv_area);

		setHeaderCenterTextRes(R.string.personal_profile_choose_area);
		// The header is added before initData sets the adapter, since older ListView versions need
		// header views added before the adapter.
		setHeaderView();

		initData();
	}

	private void initData() {
		String newareaJsonStr = readLocalAreaJson();
		if (!StringUtil.isEmpty(newareaJsonStr)) {
			parseJson(newareaJsonStr);
		}

		// 将地区列表中的keyset即省份的名称保存到provinces对象中
		for (Map.Entry entry : areaMap.entrySet()) {
			provinces.add((String) entry.getKey());//将键添加到list 用于适配器
			System.out.println(entry.getKey() + ":" + entry.getValue());
		}

		areaItemAdapter = new AreaItemAdapter(this, provinces, areaMap);
		areaItemAdapter.setOnAreaItemClickListener(this);
		lvProvince.setAdapter(areaItemAdapter);
	}

	private void setHeaderView() {
		LinearLayout headerView = (LinearLayout) View.inflate(this,
				R.layout.header_province_and_city, null);
		lvProvince.addHeaderView(headerView);
	}

	private String readLocalAreaJson() {
		String data = null;
		AssetManager am = getAssets();
		try (InputStream is = am.open("provinceAndCity.json")) {
			int len = is.available();// 文件长度
			byte[] buffer = new byte[len];
			is.read(buffer);
			// The bytes are decoded as UTF-8. On any read error null is returned, and initData
			// then skips parsing.
			data = new String(buffer, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	// 将json字符串转换成java对象
	private void parseJson(String json) {
		Gson gson = new GsonBuilder().create();
		// The TypeToken keeps the generic type, so Gson builds a LinkedHashMap of ArrayLists and
		// not its default map type.
		areaMap = gson.fromJson(json,
				new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {
				}.getType());
	}

	@Override
	protected void onClickHeaderRight() {
		EventBus.getDefault().post(
				new PersonalProfileSettingEvent(areaItemAdapter
						.getCurrentSelectedArea(), null, null, null, null,
						null, null));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void clickAreaItem() {
		setHeaderRightTextRes(R.string.ok);//显示 确定
	}
}
