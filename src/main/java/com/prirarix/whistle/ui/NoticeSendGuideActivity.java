/*
 * Shows a two-page swipeable guide whose indicator dot grows on the current page, and which the
 * back key cannot close. Both pages are inflated up front and handed to PagerAdapterForGuide. The
 * only way out is the confirm button on the second page, which finishes the activity.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 讯文发送引导页
 */
public class NoticeSendGuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_send_guide);

		final ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		LayoutInflater inflater = getLayoutInflater();
		inflater = LayoutInflater.from(this);

		// Both pages are inflated without a parent; the adapter attaches them to the pager when
		// each page is instantiated.
		View guide1 = inflater.inflate(R.layout.send_notice_guide_first, null);
		View guide2 = inflater.inflate(R.layout.send_notice_guide_second, null);
		
		// Indicator dots that live in the activity layout, not inside the pages.
		final View bannerOrg = findViewById(R.id.banner_first);
		final View bannerWx = findViewById(R.id.banner_second);
		guide2.findViewById(R.id.btn_guide_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<View> list = new ArrayList<View>();
		list.add(guide1);
		list.add(guide2);

		pager.setAdapter(new PagerAdapterForGuide(list));
		// The current page's dot is 8 dp square and the other is 6 dp, each with 3 dp side
		// margins, all converted to pixels.
		final int margin = DensityUtils.dip2px(3, this);
		final int point = DensityUtils.dip2px(8, this);
		final LinearLayout.LayoutParams paramsSetted = new LinearLayout.LayoutParams(point, point);
		paramsSetted.setMargins(margin, 0, margin, 0);
		final LinearLayout.LayoutParams paramsNormal = new LinearLayout.LayoutParams(DensityUtils.dip2px(6, this), DensityUtils.dip2px(6, this));
		paramsNormal.setMargins(margin, 0, margin, 0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 enlarges the first dot and shrinks the second, and position 1 does
				// the reverse. Until the first page change, the dots keep the sizes they had at
				// inflation.
				switch (position) {
					case 0:
						bannerOrg.setLayoutParams(paramsSetted);
						bannerWx.setLayoutParams(paramsNormal);
						break;
					case 1:
						bannerOrg.setLayoutParams(paramsNormal);
						bannerWx.setLayoutParams(paramsSetted);
						break;
					default:
						break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Serves a fixed list of pre-built views, each view being its own page key, which is why
	 * isViewFromObject compares by identity.
	 */
	private class PagerAdapterForGuide extends PagerAdapter {
		private List<View> views;

		PagerAdapterForGuide(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view on destroy lets the same instance be added again later, since a
			// view that still has a parent cannot be added to another one.
			container.removeView((View) object);
		}
	}

}
