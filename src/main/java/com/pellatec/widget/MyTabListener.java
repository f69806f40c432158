/*
 * Keeps a ViewPager in step with ActionBar tab selection. A selected tab is located by its
 * position in the action bar, and the pager jumps to the page with the same index. Unselecting and
 * reselecting a tab do nothing.
 */
package com.pellatec.widget;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

public class MyTabListener implements TabListener{

	ActionBar mActionBar;
	ViewPager mViewPager;
	
	public MyTabListener(ActionBar actionBar, ViewPager pager)
	{
		this.mActionBar = actionBar;
		this.mViewPager = pager;
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction arg1) {
		int count = this.mActionBar.getTabCount();
		int pageCount = this.mViewPager.getAdapter().getCount();
		
		int index = -1;
		// Tabs are matched by identity. A tab that is not found, or an index past the adapter's
		// page count (for example tab 3 with 3 pages), leaves the pager where it is.
		for (int i = 0; i < count; i++)
		{
			Tab tmp = this.mActionBar.getTabAt(i);
			if (tmp == tab)
			{
				index = i;
				break;
			}
		}
		
		if (index < 0 || index >= pageCount )
			return ;
		this.mViewPager.setCurrentItem(index);	
	}
	
	@Override
	public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
	}
	
	@Override
	public void onTabReselected(Tab arg0, FragmentTransaction arg1) {
	}	
}
