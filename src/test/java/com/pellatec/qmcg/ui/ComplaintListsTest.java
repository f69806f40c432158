/*
 * Checks the personal center counters and the tabbed complaint lists: navigation to the center,
 * paging with a load-more button, pull-to-refresh, and the detail and map screens of a rejected
 * case. List sizes are measured without header and footer rows through rows. The expected counts
 * come from the stub's cases for zhangsan plus the cases each test reports.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintListsTest extends AppTest {

	@Test
	public void personalCenterCountsEachListAndOpensItsTab() {
		login("zhangsan", "123456");
		NewMainActivity main = start(NewMainActivity.class);
		click(main, R.id.new_layout_more);
		// The settings screen is started from the intent the main screen fired.
		SettingActivity settings = start(SettingActivity.class, nextStarted());
		ListView prefs = settings.getListView();
		// Rows are matched by title, so the click works wherever the personal setting entry sits
		// in the list.
		for (int i = 0; i < prefs.getCount(); i++)
			if ("个人设置".equals(((android.preference.Preference) prefs.getItemAtPosition(i)).getTitle()))
				prefs.performItemClick(null, i, i);
		Intent open = nextStarted();
		assertEquals(PersonalSetttingActivity.class.getName(), open.getComponent().getClassName());
		click(start(PersonalSetttingActivity.class, open), R.id.layout_setting_one);
		open = nextStarted();
		assertEquals(PersonalCenterActivity.class.getName(), open.getComponent().getClassName());
		PersonalCenterActivity center = start(PersonalCenterActivity.class, open);
		TextView total = (TextView) center.findViewById(R.id.sum_total);
		waitFor(() -> total.isShown());
		// zhangsan's four cases put one into each of the four status counters.
		assertEquals("4", total.getText().toString());
		for (int id : new int[] { R.id.waitcheck_total, R.id.waithanle_total, R.id.done_total, R.id.notpass_total })
			assertEquals("1", ((TextView) center.findViewById(id)).getText().toString());
		assertEquals("欢迎您zhangsan", ComplaintTest.text(center, R.id.center_title));
		click(center, R.id.center_done_count);
		Intent tab = nextStarted();
		assertEquals(NewsStatActivity.class.getName(), tab.getComponent().getClassName());
		// The finished-cases counter opens the statistics screen on tab 2.
		assertEquals(2, tab.getIntExtra("currentitem", -1));
	}

	/**
	 * The adapter count includes header and footer rows, so they are subtracted; one header, one
	 * footer and ten cases give 12 - 1 - 1 = 10.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listsLoadRefreshAndLoadMore() {
		login("zhangsan", "123456");
		// 45 new cases join the pending list, which then holds 46.
		reportMany(45, "待审核");
		// Starting on item 3 selects that page and its navigation tab.
		NewsStatActivity stat = start(NewsStatActivity.class, new Intent(app, NewsStatActivity.class).putExtra("currentitem", 3));
		// mViews holds one page per tab: 0 pending, 2 finished, 3 rejected.
		ListView pending = (ListView) stat.mViews.get(0).findViewById(R.id.list_case_list);
		ListView rejected = (ListView) stat.mViews.get(3).findViewById(R.id.list_case_list);
		ListView done = (ListView) stat.mViews.get(2).findViewById(R.id.list_case_list);
		View more = stat.mViews.get(0).findViewById(R.id.add_more);
		waitFor(() -> rows(pending) > 0 && rows(rejected) == 1 && rows(done) == 1);
		assertEquals(3, stat.mPages.getCurrentItem());
		assertEquals(3, stat.mActionBar.getSelectedNavigationIndex());
		assertEquals(View.VISIBLE, more.getVisibility());
		View row = rejected.getAdapter().getView(rejected.getHeaderViewsCount(), null, rejected);
		assertEquals("其他", ((TextView) row.findViewById(R.id.text_list_case_num)).getText().toString());
		assertEquals("2026-11-10", ((TextView) row.findViewById(R.id.text_list_date)).getText().toString());

		// Pages hold ten rows and each click adds ten: 20, 30, 40, then min(50, 46) = 46, after
		// which the button is hidden.
		assertEquals(10, rows(pending));
		for (int size = 20; size <= 50; size += 10) {
			more.performClick();
			int expected = Math.min(size, 46);
			waitFor(() -> rows(pending) == expected);
		}
		assertEquals(View.GONE, more.getVisibility());
		// Pulling down reloads the first page and brings the button back.
		ComplaintTest.pull(pending);
		waitFor(() -> rows(pending) == 10);
		assertEquals(View.VISIBLE, more.getVisibility());

		rejected.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		ComplainDetailActivity detail = start(ComplainDetailActivity.class, open);
		assertEquals("其他", ComplaintTest.text(detail, R.id.classfy_txt));
		assertEquals("新华路3号", ComplaintTest.text(detail, R.id.address_value));
		assertEquals("楼下有人说话", ComplaintTest.text(detail, R.id.content_value));
		assertEquals("审核未通过", ComplaintTest.text(detail, R.id.pass_date));
		assertEquals("审核未通过原因：不属于城管受理范围", ComplaintTest.text(detail, R.id.stat_value));

		click(detail, R.id.detail_locate);
		Intent where = nextStarted();
		assertEquals(DetailMapActivity.class.getName(), where.getComponent().getClassName());
		DetailMapActivity map = start(DetailMapActivity.class, where);
		MapView mapView = (MapView) map.findViewById(R.id.intent_mapview);
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size(), 1);
		// The tolerance of 2 is in millionths of a degree and allows for small rounding
		// differences.
		assertEquals(30651424, mapView.getMapCenter().getLatitudeE6(), 2);
		ZoomControls zoom = (ZoomControls) map.findViewById(R.id.intent_zoomControls1);
		// Two presses on the first zoom button are expected to end at level 12.
		zoom.getChildAt(0).performClick();
		zoom.getChildAt(0).performClick();
		assertEquals(12f, mapView.getZoomLevel(), 0);
		// The map is moved away first so the locate button is seen to bring the center back to the
		// case.
		mapView.getController().setCenter(new com.baidu.platform.comapi.basestruct.GeoPoint(0, 0));
		click(map, R.id.intent_locatebtn);
		assertEquals(30651424, mapView.getMapCenter().getLatitudeE6(), 2);

		// The row at position rows(pending) is a case without coordinates, so the detail screen
		// refuses to locate it.
		pending.performItemClick(null, rows(pending), 0);
		ComplainDetailActivity noPlace = start(ComplainDetailActivity.class, nextStarted());
		click(noPlace, R.id.detail_locate);
		assertEquals("此案件无坐标信息", ShadowToast.getTextOfLatestToast());
	}
}
