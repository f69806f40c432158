/*
 * Robolectric tests for three library areas: an image toolbar item set up from XML attributes,
 * AndroidLocation passing provider fixes and provider changes to its listener, and the serializer
 * and safe value readers, which fall back to defaults on bad input. Each test builds its own
 * inputs, drives the shadowed Android services, and asserts on what the code under test produced.
 * No state is shared between the tests.
 */
package com.pellatec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pellatec.content.SafeContentValues;
import com.pellatec.content.SafeMap;
import com.pellatec.location.AndroidLocation;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.serializer.ObjectSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void imageToolbarItemTakesBackgroundScaleAndSizeFromXml() {
		// The attribute set is built in memory rather than inflated from a layout; the px sizes
		// must reach the image's layout params unchanged, 40 wide and 30 high.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.toolbarBackground, "@drawable/ic_app")
				.addAttribute(R.attr.toolbarScaleType, "fitXY")
				.addAttribute(R.attr.toolbarWidth, "40px")
				.addAttribute(R.attr.toolbarHeight, "30px").build();
		ImageToolbarItem item = new ImageToolbarItem(RuntimeEnvironment.getApplication(), attrs);
		ImageView image = (ImageView) item.findViewById(R.id.image);
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		assertEquals(40, image.getLayoutParams().width);
		assertEquals(30, image.getLayoutParams().height);
		assertEquals(R.drawable.ic_app, shadowOf(item.getBackground()).getCreatedFromResId());

		// Without toolbarScaleType the image must keep FIT_CENTER, which is the ImageView default.
		AttributeSet noScale = Robolectric.buildAttributeSet().addAttribute(R.attr.toolbarBackground, "@drawable/ic_app").build();
		ImageView plain = (ImageView) new ImageToolbarItem(RuntimeEnvironment.getApplication(), noScale).findViewById(R.id.image);
		assertEquals(ImageView.ScaleType.FIT_CENTER, plain.getScaleType());
	}

	@Test
	public void androidLocationForwardsBothProvidersAndStopsTheNetworkOne() {
		Application app = RuntimeEnvironment.getApplication();
		AppTest.grantPermissions(app);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Records each forwarded fix by its provider name, and each disabled provider with an
		// "off:" prefix, so one list shows the order of all callbacks.
		final List<String> got = new ArrayList<String>();
		AndroidLocation location = new AndroidLocation(app);
		location.setLocationListener(new LocationListener() {
			@Override
			public void onLocationChanged(Location l) {
				got.add(l.getProvider());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				got.add("off:" + provider);
			}
		});
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.registerLocationListener(0, 0);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(30.6);
			fix.setLongitude(114.3);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			AppTest.waitFor(() -> true);
		}
		// Four fixes arrive in the order network, gps, network, gps, but only network, gps, gps
		// are expected, so the second network fix must be dropped once a gps fix has been seen.
		assertEquals(java.util.Arrays.asList("network", "gps", "gps"), got);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppTest.waitFor(() -> true);
		// Turning GPS off must reach onProviderDisabled, and that entry must come after all the
		// fixes.
		assertEquals("off:gps", got.get(got.size() - 1));
	}

	@Test
	public void serializerAndSafeValuesFallBackOnBadInput() throws Exception {
		File file = File.createTempFile("issue", ".xml");
		Issue issue = new Issue();
		issue.docId = 5;
		issue.description = "井盖缺失";
		assertEquals(true, ObjectSerializer.toFile(issue, file));
		assertEquals("井盖缺失", ObjectSerializer.fromFile(file, Issue.class).description);
		// A missing file must give null, and serializing null must give false instead of throwing.
		assertNull(ObjectSerializer.fromFile(new File(file.getPath() + ".none"), Issue.class));
		assertEquals(false, ObjectSerializer.toFile(null, file));

		ContentValues cv = new ContentValues();
		cv.put("n", "12");
		cv.put("bad", "x");
		cv.put("day", "2026/12/16 08:30:00");
		SafeContentValues safe = new SafeContentValues(cv);
		assertEquals(12, safe.getAsInteger("n", -1));
		// "x" is not a number and "missing" has no entry, so both must return the caller's default
		// of -1.
		assertEquals(-1, safe.getAsInteger("bad", -1));
		assertEquals(-1, safe.getAsInteger("missing", -1));
		assertEquals(2.5, safe.getAsDouble("missing", 2.5), 0);
		// The stored value uses slashes but the pattern uses dashes, yet a date is still expected,
		// so getAsDate must accept this other separator.
		assertNotNull(safe.getAsDate("day", null, "yyyy-MM-dd HH:mm:ss"));
		assertNull(safe.getAsDate("bad", null, "yyyy-MM-dd"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", 7);
		map.put("f", 2.0);
		map.put("b", "TRUE");
		SafeMap safeMap = new SafeMap(map);
		assertEquals(7, safeMap.getAsInteger("n", 0));
		// The Double 2.0 gives the default 0, not 2, so the integer read must not convert floating
		// values.
		assertEquals(0, safeMap.getAsInteger("f", 0));
		// The string "TRUE" must read as true, so the case of the letters does not matter.
		assertEquals(true, safeMap.getAsBoolean("b", false));
		assertEquals("d", safeMap.getAsString("missing", "d"));
	}
}
