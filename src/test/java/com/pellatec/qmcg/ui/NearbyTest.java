/*
 * Exercises the nearby-complaints screens under Robolectric against the stub server that AppTest
 * provides. Each test first plants a GPS last-known fix, then builds an activity, presses radius
 * buttons and waits until the map's first itemized overlay holds the expected count of markers.
 * The first test also drives the split map/list activity: the list is shown first, a menu item
 * swaps the fragments, a refresh fails, the screen rotates, and the map centre is saved to
 * preferences. After destroy, moveFix shifts the fix and idles the looper, and the tests assert
 * that the destroyed screens kept the centre latitude.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.fragment.MarkMapFragment;
import com.pellatec.qmcg.model.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends AppTest {

	/**
	 * Sets the shadow LocationManager's last known GPS fix; it has to run before the activity is
	 * built so that the first query is centred on this point.
	 */
	void fixAtCentre() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.270344);
		fix.setLatitude(30.601424);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Returns the first ItemizedOverlay in the map's overlay list, or null when there is none;
	 * callers dereference the result directly.
	 */
	static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<?>) o;
		return null;
	}

	static int markerRes(OverlayItem item) {
		// Reads the resource id that the shadow drawable was created from, so marker images can be
		// compared with R.drawable ids.
		return shadowOf(item.getMarker()).getCreatedFromResId();
	}

	/** Clicks a radius button and waits for the markers of that query. */
	static List<OverlayItem> query(Activity a, MapView map, int button, int expected) {
		click(a, button);
		// The wait matches on item count only, so it cannot tell a fresh result from an older one
		// of the same size; callers should expect a count different from the one currently shown.
		waitFor(() -> markers(map).getAllItem().size() == expected);
		return markers(map).getAllItem();
	}

	@Test
	public void nearbyScreenQueriesAroundTheFixAndSwitchesToTheList() throws Exception {
		fixAtCentre();
		ActivityController<MarkMapFragmentActivity> c = Robolectric.buildActivity(MarkMapFragmentActivity.class).setup();
		MarkMapFragmentActivity a = c.get();
		MarkMapFragment mapFragment = a.getmBaseMapFragment();
		MapView map = (MapView) mapFragment.getView().findViewById(R.id.mark_mapview);
		ListView list = (ListView) a.getmListFragment().getView().findViewById(R.id.listview);
		// The first query starts without any click; list counts include header views, so two data
		// rows mean 2 + getHeaderViewsCount().
		waitFor(() -> markers(map).getAllItem().size() == 2 && list.getAdapter().getCount() == 2 + list.getHeaderViewsCount());
		assertTrue(mapFragment.isHidden());
		assertFalse(a.getmListFragment().isHidden());
		assertEquals(2, markers(map).size());
		// Markers take numbered drawables by position: item 0 gets default_mark1 and item 1 gets
		// default_mark2, and in the four-item query item 3 gets default_mark4.
		assertEquals(R.drawable.default_mark1, markerRes(markers(map).getAllItem().get(0)));
		assertEquals(R.drawable.default_mark2, markerRes(markers(map).getAllItem().get(1)));

		// Each radius button reissues the query; against the stub data, 1000 gives 3 markers, 2000
		// gives 4 and 500 goes back to 2, so every wait sees a change of count.
		assertEquals(3, query(a, map, R.id.button_1000, 3).size());
		List<OverlayItem> wide = query(a, map, R.id.button_2000, 4);
		assertEquals(R.drawable.default_mark4, markerRes(wide.get(3)));
		assertEquals(2, query(a, map, R.id.button_500, 2).size());

		// With the server stopped, pull-to-refresh must fail with the toast and leave no footer
		// view on the list.
		server.stop();
		ComplaintTest.pull(list);
		waitFor(() -> ShadowToast.showedToast("加载失败"));
		assertEquals(0, list.getFooterViewsCount());

		// Menu item id 11 swaps the fragments, showing the map and hiding the list; a menu built
		// after the swap has "列表" as its first title.
		a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(11)));
		waitFor(() -> true);
		assertFalse(mapFragment.isHidden());
		assertTrue(a.getmListFragment().isHidden());
		RoboMenu menu = new RoboMenu();
		a.onCreateOptionsMenu(new MenuWrapper(menu));
		assertEquals("列表", menu.getItem(0).getTitle());

		// A position equal to the header count is the first data row; opening the detail from the
		// list sets showmap to true, while a marker tap sets it to false.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent fromList = nextStarted();
		assertEquals(IssueDetailActivity.class.getName(), fromList.getComponent().getClassName());
		assertTrue(fromList.getBooleanExtra("showmap", false));

		// assertSame requires the controller to keep the same activity instance across the
		// landscape change, which Robolectric does only when the activity handles that change
		// itself; the overlay must still hold two markers.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertSame(a, c.get());
		assertEquals(2, markers(map).getAllItem().size());

		// Pausing and stopping stores the map centre as microdegrees: the fix latitude 30.601424
		// times 1e6 gives 30601424, and this must also equal the map's centre.
		c.pause().stop();
		assertEquals(map.getMapCenter().getLatitudeE6(), pref.getInt("latitudeE6", 0));
		assertEquals(30601424, pref.getInt("latitudeE6", 0));
		c.destroy();
		// Once the fragment is destroyed, the moved fix must not reach it, so its latitude stays
		// at the centre value.
		moveFix();
		assertEquals(30.601424, mapFragment.latitude, 1e-9);
	}

	/** Moves the device's fix away and lets the location clients' next scans come. */
	void moveFix() {
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLongitude(114.3);
		moved.setLatitude(30.7);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
		// Advances the main looper by three seconds so that location callbacks scheduled on it can
		// run against the new fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void nearbyScreenRebuiltFromItsStateHoldsOneMapAndOneList() {
		fixAtCentre();
		ActivityController<MarkMapFragmentActivity> c = Robolectric.buildActivity(MarkMapFragmentActivity.class).setup();
		// Rebuilding from saved state must leave exactly two fragments, not restored ones plus
		// newly added ones, and the list must still be visible.
		c.recreate();
		assertEquals(2, c.get().getFragmentManager().getFragments().size());
		assertFalse(c.get().getmListFragment().isHidden());
	}

	@Test
	public void markerTapOpensThatComplaint() {
		fixAtCentre();
		ActivityController<MarkMapActivity> c = Robolectric.buildActivity(MarkMapActivity.class).setup();
		MarkMapActivity a = c.get();
		MapView map = (MapView) a.findViewById(R.id.mark_mapview);
		List<OverlayItem> items = query(a, map, R.id.button_2000, 4);
		// In the four-item query, the fourth marker's title is "3".
		assertEquals("3", items.get(3).getTitle());
		MarkMapActivity.NearbyOverlay overlay = (MarkMapActivity.NearbyOverlay) markers(map);
		assertEquals(4, overlay.size());
		// Tapping marker index 2 starts IssueDetailActivity with that issue serialised under
		// "issue" and showmap false.
		overlay.onTap(2);
		Intent detail = nextStarted();
		assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("人行道地砖破损", ((Issue) detail.getSerializableExtra("issue")).description);
		assertFalse(detail.getBooleanExtra("showmap", true));
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_2000).getVisibility());

		// A failed reload after the stop shows the toast but keeps the previous four markers in
		// the overlay.
		server.stop();
		click(a, R.id.button_500);
		waitFor(() -> ShadowToast.showedToast("加载失败"));
		assertEquals(4, overlay.getAllItem().size());
		c.pause().stop().destroy();
		moveFix();
		// After destroy, the moved fix must leave locData at the centre latitude.
		assertEquals(30.601424, a.locData.latitude, 1e-9);
	}
}
