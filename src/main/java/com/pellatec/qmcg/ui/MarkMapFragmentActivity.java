/*
 * Hosts a map fragment and a list fragment in one container and flips between them with a single
 * action-bar item. Creation removes any restored fragments, adds fresh, linked MarkMapFragment and
 * ShowListFragment instances, and shows the list. mShowFragment records which one is visible; each
 * tap on the item flips it, changes the item's title and rebuilds the menu. A press outside a
 * focused EditText also closes the soft keyboard.
 */
package com.pellatec.qmcg.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.fragment.MarkMapFragment;
import com.pellatec.qmcg.fragment.ShowListFragment;

public class MarkMapFragmentActivity extends BaseActivity {

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	private ShowListFragment mListFragment;
	private MarkMapFragment mBaseMapFragment;

	public final static int MAP_FRAGMENT = 1;
	public final static int RESULT_FRAGMENT = 2;

	/**
	 * Title of the toggle item, read whenever onCreateOptionsMenu rebuilds the menu. It starts
	 * equal to the value set when the list is shown, because the list is the view visible first.
	 */
	private String mMenuItemTitle = "地图";
	private int mShowFragment;

	protected double mX;
	protected double mY;
	protected String mMapMode;

	// activity started
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_base_map_fragment_activity);
		initBase();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.setTitle("附近投诉");
	}

	// controller initialization
	private void initBase() {

		/*** for ActionBar settings *******/
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mFragmentManager = getFragmentManager();
		// Fragments restored from a saved state are dropped: addFragment adds the two that this
		// screen links and switches.
		Fragment restored;
		while ((restored = mFragmentManager.findFragmentById(R.id.container_shop_duty)) != null) {
			mFragmentManager.beginTransaction().remove(restored).commit();
			// Runs the removal now so the next findFragmentById sees the following fragment. With
			// a deferred commit the same fragment would be found again and the loop would not end.
			mFragmentManager.executePendingTransactions();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		addFragment();
	}

	// startup init fragment
	private void addFragment() {
		mBaseMapFragment = new MarkMapFragment();
		mListFragment = new ShowListFragment();

		mListFragment.setMapFragment(mBaseMapFragment);
		mBaseMapFragment.setmListFragment(mListFragment);

		mFragmentTransaction.add(R.id.container_shop_duty, mBaseMapFragment);
		mFragmentTransaction.add(R.id.container_shop_duty, mListFragment);
		mFragmentTransaction.commit();
		// The add is still pending here, so the map is not hidden yet and a hide is committed
		// after it. Transactions run in commit order.
		mShowFragment = showListFragment();

	}

	// hide map layer and show list layer
	private int showListFragment() {
		if (!mBaseMapFragment.isHidden()) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.hide(mBaseMapFragment);

			mFragmentTransaction.show(mListFragment);
			mFragmentTransaction.commit();
		}
		return RESULT_FRAGMENT;
	}

	// hide list layer and show map layer
	private int showBaseMapFragment() {
		if (!mListFragment.isHidden()) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.hide(mListFragment);

			mFragmentTransaction.show(mBaseMapFragment);
			mFragmentTransaction.commit();
		}
		return MAP_FRAGMENT;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.NONE + 11, Menu.NONE, mMenuItemTitle)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Flips between the two views and stores the returned constant, so the next tap goes the
		// other way.
		case Menu.NONE + 11:
			if (MAP_FRAGMENT == mShowFragment) {
				mMenuItemTitle = "地图";
				mShowFragment = showListFragment();
			} else if (RESULT_FRAGMENT == mShowFragment) {
				mMenuItemTitle = "列表";
				mShowFragment = showBaseMapFragment();
			}
			break;
		}

		// Runs for every item, home included, so onCreateOptionsMenu rebuilds the toggle with the
		// updated title.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Whether the touch lies outside the focused EditText, so that the soft
	 * input should be hidden.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Uses window coordinates and strict bounds. For an EditText at left 100, top 200, 300
		// wide and 50 high, a touch at (150, 220) keeps the keyboard. A touch at (50, 220), or one
		// exactly on x = 100, hides it.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public MarkMapFragment getmBaseMapFragment() {
		return mBaseMapFragment;
	}

	public ShowListFragment getmListFragment() {
		return mListFragment;
	}

	/**
	 * onOptionsItemSelected picks the next view from this value alone, so it must match the
	 * fragment actually visible, with setmMenuItemTitle kept in step.
	 */
	public void setmShowFragment(int mShowFragment) {
		this.mShowFragment = mShowFragment;
	}

	public void setmMenuItemTitle(String mMenuItemTitle) {
		this.mMenuItemTitle = mMenuItemTitle;
	}

}
