package com.talnetec.zytec.ui.home.app.live;

import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.model.LiveVideoInfo;

/**
 * Stand-in for the live recording screen (the camera and the streaming service are not part of this
 * project): shows the live video that the extra "live_video_info" names.
 */
public class LiveVideoRecordActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The list layout is used only for its empty-state text view, which shows the title and
		// the url on two lines.
		setContentView(R.layout.ui_list);
		setHeaderCenterTextRes(R.string.live_video_record);

		// The extra must be present: without it info is null and the next line throws.
		LiveVideoInfo info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");
		((TextView) findViewById(R.id.tv_ui_empty)).setText(info.getTitle() + "\n" + info.getUrl());
	}
}
