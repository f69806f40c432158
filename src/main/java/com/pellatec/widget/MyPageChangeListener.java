package com.pellatec.widget;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

/**
 * Keeps the action bar's tabs in step with the pager: page i selects tab i.
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	ActionBar mActionBar;

	public MyPageChangeListener(ActionBar actionBar) {
		this.mActionBar = actionBar;
	}

	@Override
	public void onPageSelected(int position) {
		if (position >= 0 && position < mActionBar.getTabCount()) {
			mActionBar.setSelectedNavigationItem(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
