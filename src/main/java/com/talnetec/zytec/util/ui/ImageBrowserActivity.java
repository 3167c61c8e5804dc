/*
 * Displays the serialized list of AttachPic from the intent in a ViewPager, one inflated page per
 * picture, starting at the page given by "index". Each page loads the original-size picture under
 * a caption with its place and description.
 */
package com.talnetec.zytec.util.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.AttachPic;
import com.talnetec.zytec.ui.BaseActivity;

import java.util.List;

/**
 * Full-screen pager over the pictures in "pics", opened at "index" (default the first). Each page
 * shows its place in the list and its description.
 */
public class ImageBrowserActivity extends BaseActivity
{
	/**
	 * The extra comes back as Serializable, so the cast to List<AttachPic> is unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);

		final List<AttachPic> pics = (List<AttachPic>) getIntent().getSerializableExtra("pics");
		ViewPager vp = (ViewPager) findViewById(R.id.vp_image_browser);
		vp.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// instantiateItem returns the page view itself as the key object, so an identity
				// comparison matches a page to its view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				View page = View.inflate(ImageBrowserActivity.this, R.layout.item_image_browser, null);
				AttachPic pic = pics.get(position);
				LoadImageUtil.loadImage(ImageBrowserActivity.this, pic.getOriginalUrl(),
						R.drawable.default_attach_image, R.drawable.default_attach_image,
						(ImageView) page.findViewById(R.id.iv_image_browser));
				// With three pictures, the first page reads "1/3", or "1/3  cat" with the
				// description "cat"; a null description adds nothing.
				String desc = pic.getDesc() == null ? "" : "  " + pic.getDesc();
				((TextView) page.findViewById(R.id.tv_image_browser_desc)).setText(
						(position + 1) + "/" + pics.size() + desc);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
		// Passing false jumps straight to the page without the scroll animation.
		vp.setCurrentItem(getIntent().getIntExtra("index", 0), false);
	}
}
