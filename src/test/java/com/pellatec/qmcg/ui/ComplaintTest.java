/*
 * Covers the reporting screen, the list of the user's own complaints and the issue detail with its
 * map. Helpers set a last known location on the shadow location manager, pick items from the
 * latest dialog, answer the photo request by writing a file, and drive a list through forced
 * layout, scroll-state calls and synthetic touch drags. Uploaded cases are read back from the stub
 * server's case list to check what the screen actually sent. Some tests stop the server or hold
 * its requests to check how screens behave when loading fails or ends after they are gone.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.model.QueryIssueParameters;
import com.pellatec.qmcg.model.ReportParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the last known location the screen reads for this provider; longitude comes before
	 * latitude here, matching the x and y the stub later records.
	 */
	void setFix(String provider, double lon, double lat) {
		Location fix = new Location(provider);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
	}

	/**
	 * Clicks an entry of the newest dialog by its index in the dialog's item list.
	 */
	static void chooseItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		waitFor(() -> true);
	}

	/** Answers the photo request the activity made by writing the image to the file it asked for. */
	static void answerPhoto(Activity a, String image) throws Exception {
		// getNextStartedActivityForResult removes the request from the queue, so each call answers
		// one request; the result data is null, so the activity must read the image from the
		// output path it chose.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// REPLACE_EXISTING lets the copy overwrite a file already at that path.
		Files.copy(new File(image).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
	}

	@Test
	public void reportWithoutTokenGoesToLogin() {
		ReportActivity report = start(ReportActivity.class);
		assertTrue(report.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A camera-sized photo of many megabytes as PNG, written to a file. */
	static File bigPhoto() throws Exception {
		// 1600 × 1200 gives 1,920,000 pixels, and the noise added below keeps the PNG from
		// shrinking, so the file exceeds the 1 MB the caller asserts.
		int w = 1600, h = 1200;
		int[] pixels = new int[w * h];
		// The fixed seed makes the image, and so the file size, identical on every run.
		java.util.Random random = new java.util.Random(1);
		// nextInt(8) * 0x10101 puts the same value 0–7 into the red, green and blue bytes, so the
		// XOR changes only their low three bits and leaves alpha at 0xFF; 5 gives 0x050505.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = android.graphics.Color.rgb(i % w * 255 / w, i / w * 255 / h, 128) ^ random.nextInt(8) * 0x10101;
		File file = File.createTempFile("photo", ".png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		android.graphics.Bitmap.createBitmap(pixels, w, h, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Native graphics mode makes bitmap encoding and decoding real, which the PNG written by
	 * bigPhoto and the JPEG check at the end depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reportSendsTypeLocationTextAndPhoto() throws Exception {
		login("lisi", "654321");
		setFix(LocationManager.GPS_PROVIDER, 114.3, 30.6);
		ReportActivity report = start(ReportActivity.class);
		waitFor(() -> text(report, R.id.textview_address).length() > 0);
		assertEquals("定位成功", text(report, R.id.textview_address));
		assertEquals(View.VISIBLE, report.findViewById(R.id.button_map).getVisibility());

		click(report, R.id.textview_type);
		// Item 3 of the type list is sent as type 3, which the stub records below.
		chooseItem(3);
		assertEquals("房屋建筑", text(report, R.id.textview_type));

		click(report, R.id.imageview);
		// Before a photo exists the menu offers two entries: 0 asks the camera for a file and 1
		// opens the gallery picker.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		chooseItem(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(report).peekNextStartedActivityForResult().intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(report).peekNextStartedActivityForResult().intent.getData());
		answerPhoto(report, "stubs/server/images/case2.png");
		File photo = new File(report.mReportParams.imagePath);
		ImageView image = (ImageView) report.findViewById(R.id.imageview);
		waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// Once a photo is set a third entry appears; choosing it deletes the file and clears the
		// path.
		click(report, R.id.imageview);
		chooseItem(2);
		assertFalse(photo.exists());
		assertEquals("", report.mReportParams.imagePath);
		click(report, R.id.imageview);
		chooseItem(0);
		// The camera answer uses the large photo, and it is this photo that gets uploaded.
		File camera = bigPhoto();
		assertTrue(camera.length() > 1024 * 1024);
		answerPhoto(report, camera.getPath());

		click(report, R.id.button_ok);
		// The description is checked locally before anything is sent.
		assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.edittext_description)).setText("围墙倒塌");
		click(report, R.id.button_ok);
		waitFor(() -> AccountTest.latestAlert() != null);
		AlertDialog done = AccountTest.latestAlert();
		assertEquals("上传成功！您可以在处理结果中查看问题最新处理状态", shadowOf(done).getMessage().toString());
		// The negative button leads to the user's complaint list and closes the report screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(MyIssueActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(report.isFinishing());

		StubServer.Case sent = server.getCases().get(server.getCases().size() - 1);
		assertEquals(3, sent.type);
		// x and y carry the longitude and latitude of the GPS fix.
		assertEquals(114.3, sent.x, 1e-9);
		assertEquals(30.6, sent.y, 1e-9);
		assertEquals("围墙倒塌", sent.remark);
		assertTrue(sent.image.startsWith("upload/"));
		byte[] uploaded = new java.net.URL(server.getUrl() + "/" + sent.image).openStream().readAllBytes();
		// The upload starts with the JPEG marker FF D8 and is at most 100 KiB, so the photo of
		// over 1 MB has been re-encoded before sending.
		assertEquals((byte) 0xFF, uploaded[0]);
		assertEquals((byte) 0xD8, uploaded[1]);
		assertTrue(uploaded.length + " bytes", uploaded.length <= 100 * 1024);
	}

	@Test
	public void photoTakenWhileTheScreenIsRebuiltArrives() throws Exception {
		login("lisi", "654321");
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).setup();
		click(c.get(), R.id.imageview);
		chooseItem(0);
		// The request is taken before recreate so its result can be delivered to the rebuilt
		// activity, which must still know the output path.
		Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/images/case1.png").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		c.recreate();
		shadowOf(c.get()).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), c.get().mReportParams.imagePath);
	}

	@Test
	public void reportWithoutFixAndWithARefusalSaysSo() {
		login("lisi", "654321");
		ReportActivity report = start(ReportActivity.class);
		waitFor(() -> text(report, R.id.textview_address).length() > 0);
		// With no last known location the address label reports the failure, and sending is still
		// possible.
		assertEquals("无法获取位置", text(report, R.id.textview_address));
		((EditText) report.findViewById(R.id.edittext_description)).setText("没有分类");
		click(report, R.id.button_ok);
		waitFor(() -> AccountTest.latestAlert() != null);
		// Without a type the send fails with this alert and the screen stays open.
		assertEquals("上传失败:请选择问题分类", shadowOf(AccountTest.latestAlert()).getMessage().toString());
		assertFalse(report.isFinishing());
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// Starts with row 0 shown so the drag begins at the top of the list.
		showRow(list, 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves run every 30 px from 40 to 1180, each stamped y ms after the down event, before
		// the finger lifts at 1200.
		for (int y = 40; y <= 1200; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	static void showRow(ListView list, int position) {
		// setSelection alone only takes effect at the next layout pass; the explicit measure and
		// layout at the current size apply it now.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Scrolls to the last row and stops there. */
	static void scrollToEnd(ListView list) {
		showRow(list, list.getCount() - 1);
		// The assertion confirms the last row really is visible before the idle state is reported.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The list's own scroll listener gets the idle state, the event after which the list may
		// load its next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myComplaintsPageRefreshAndOpenDetail() {
		login("zhangsan", "123456");
		// With 17 new reports the user has 21 cases: the first page shows 20 and scrolling to the
		// end loads the 21st.
		CaseServiceClient client = reportMany(17, "投诉");
		MyIssueActivity my = start(MyIssueActivity.class);
		ListView list = (ListView) my.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 20 + list.getHeaderViewsCount());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The last of the 17 reports leads the list and is still awaiting review.
		assertEquals("投诉16", ((TextView) first.findViewById(R.id.textview_description)).getText().toString());
		assertEquals("待审核", ((TextView) first.findViewById(R.id.textview_state)).getText().toString());
		// Row 18 has a photo; reusing its view for row 17 must clear the image, so a recycled row
		// never shows another case's photo.
		View photoRow = list.getAdapter().getView(list.getHeaderViewsCount() + 18, null, list);
		ImageView photo = (ImageView) photoRow.findViewById(R.id.imageview);
		waitFor(() -> photo.getDrawable() != null);
		list.getAdapter().getView(list.getHeaderViewsCount() + 17, photoRow, list);
		assertNull(photo.getDrawable());

		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21);

		ReportParameters p = new ReportParameters();
		p.typeId = 1;
		p.description = "最新投诉";
		client.report(p);
		// After a new report, pulling down reloads from page one: the new case comes first and the
		// list is back to one page of 20.
		pull(list);
		waitFor(() -> "最新投诉".equals(((Issue) list.getAdapter().getItem(list.getHeaderViewsCount())).description));
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = nextStarted();
		assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the whole Issue as a serializable extra.
		assertEquals("最新投诉", ((Issue) detail.getSerializableExtra("issue")).description);
	}

	@Test
	public void myComplaintsFailedPageKeepsNoFooterAndALeftScreenStaysQuiet() throws Exception {
		login("zhangsan", "123456");
		reportMany(17, "投诉");
		MyIssueActivity my = start(MyIssueActivity.class);
		ListView list = (ListView) my.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 20 + list.getHeaderViewsCount());
		// With the server stopped the next page fails; the toast reports it and no footer is left
		// behind.
		server.stop();
		scrollToEnd(list);
		waitFor(() -> ShadowToast.showedToast("加载失败"));
		assertEquals(0, list.getFooterViewsCount());

		// Without a token the screen redirects to login; it is destroyed while the socket from
		// holdRequests is still open, and only then is the socket closed and time allowed to pass,
		// so anything that finishes late runs after the screen is gone and must not throw.
		pref.edit().remove("access_token").commit();
		ServerSocket held = holdRequests();
		ActivityController<MyIssueActivity> c = Robolectric.buildActivity(MyIssueActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		c.pause().stop().destroy();
		held.close();
		idleFor(1500);
	}

	@Test
	public void detailShowsTheComplaintAndItsMap() {
		login("zhangsan", "123456");
		QueryIssueParameters q = new QueryIssueParameters();
		Issue done = null;
		// The issue comes from a real query, so the extra holds the server's own data for case 3.
		for (Issue i : new CaseServiceClient(server.getUrl(), pref.getString("access_token", "")).queryIssue(q).items)
			if (i.docId == 3)
				done = i;
		IssueDetailActivity detail = start(IssueDetailActivity.class,
				new Intent(app, IssueDetailActivity.class).putExtra("issue", done));
		assertEquals("市政公用设施", text(detail, R.id.textview_type));
		assertEquals("江汉路8号", text(detail, R.id.textview_address));
		assertEquals("井盖缺失", text(detail, R.id.textview_description));
		assertEquals("2026-11-20 14:15", text(detail, R.id.textview_createtime));
		assertEquals("处理完成", text(detail, R.id.textview_state));
		assertEquals("2026-11-23 16:40", text(detail, R.id.textview_processtime));
		assertEquals("已补装井盖", text(detail, R.id.textview_result));
		ImageView photo = (ImageView) detail.findViewById(R.id.imageview);
		waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		click(detail, R.id.button_map);
		Intent map = nextStarted();
		assertEquals(LocalActivity.class.getName(), map.getComponent().getClassName());
		LocalActivity local = start(LocalActivity.class, map);
		MapView mapView = (MapView) local.findViewById(R.id.mapview);
		OverlayItem mark = ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getAllItem().get(0);
		// The expected point is the stored GCJ coordinate converted by the map library; only the
		// marker latitude and the center longitude are compared.
		GeoPoint expected = CoordinateConvert.fromGcjToBaidu(new GeoPoint(30613424, 114270344));
		assertEquals(expected.getLatitudeE6(), mark.getPoint().getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), mapView.getMapCenter().getLongitudeE6());
		assertEquals(16f, mapView.getZoomLevel(), 0);

		IssueDetailActivity fromMap = start(IssueDetailActivity.class,
				new Intent(app, IssueDetailActivity.class).putExtra("issue", done).putExtra("showmap", false));
		// The showmap extra set to false hides the map button.
		assertEquals(View.GONE, fromMap.findViewById(R.id.button_map).getVisibility());

		// Without an issue extra the detail screen closes with a toast, and the map screen started
		// without data also shows a toast.
		IssueDetailActivity none = start(IssueDetailActivity.class);
		assertTrue(none.isFinishing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		start(LocalActivity.class);
		assertEquals("没有位置信息", ShadowToast.getTextOfLatestToast());
	}
}
