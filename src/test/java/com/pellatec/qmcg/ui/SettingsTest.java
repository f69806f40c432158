/*
 * Covers the settings screen, the update check and download, the download-complete receiver and
 * the update notice on the main page. Update behaviour is driven by setting server.versionCode
 * before each check, and downloads are traced through the id and path that the app stores under
 * downloadid and downloadpath in preferences. The receiver opens an APK only when the broadcast id
 * matches the stored one.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.DownloadCompleteReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	@Test
	public void settingsShowServerAboutAndClearTheCache() throws Exception {
		SettingActivity settings = start(SettingActivity.class);
		// The server preference shows its current URL as the summary, and its change listener
		// copies a new value into the summary.
		Preference url = settings.findPreference("url_service_base");
		assertEquals(server.getUrl(), url.getSummary());
		url.getOnPreferenceChangeListener().onPreferenceChange(url, "http://127.0.0.1:1");
		assertEquals("http://127.0.0.1:1", url.getSummary());
		// The about summary shows the version as name(code), and reset_password asks the user to
		// log in first.
		assertEquals("当前版本: 1.0(1)", settings.findPreference("about").getSummary());
		assertEquals("请先登录", settings.findPreference("reset_password").getSummary());

		// The file sits inside the News cache folder; clearing the cache must delete both the file
		// and the folder itself.
		File cached = new File(settings.getExternalCacheDir(), "News/1.xml");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		AccountTest.clickPreference(settings, "clear_cache");
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertFalse(new File(cached.getParent()).exists());
	}

	@Test
	public void checkUpdateOffersTheNewVersionAndDownloadsIt() {
		SettingActivity settings = start(SettingActivity.class);
		AccountTest.clickPreference(settings, "update");
		waitFor(() -> AccountTest.latestAlert() != null);
		// Confirming the offer enqueues a download whose id is saved under downloadid; the -1
		// default makes getRequest find nothing if no id was stored.
		AccountTest.confirm();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(pref.getLong("downloadid", -1)));
		assertEquals(Uri.parse(server.getUrl() + "/files/qmcg.apk"), request.getUri());
		// The APK goes to qmcg.apk in the external cache directory, and that path is saved under
		// downloadpath.
		assertEquals(new File(settings.getExternalCacheDir(), "qmcg.apk").getPath(), pref.getString("downloadpath", ""));

		server.versionCode = 1;
		// The toast is reset so that the wait below sees only the toast from this check.
		ShadowToast.reset();
		AccountTest.clickPreference(settings, "update");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		// The activity finishes right after the check starts; the test waits for a dialog that was
		// shown and then dismissed, and requires that no alert appears once the reply arrives.
		server.versionCode = 2;
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		AccountTest.clickPreference(settings, "update");
		settings.finish();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(AccountTest.latestAlert());
	}

	@Test
	public void finishedDownloadOpensTheApkOfItsIdOnly() throws Exception {
		File apk = new File(app.getExternalCacheDir(), "qmcg.apk");
		assertTrue(apk.createNewFile());
		// The stored id is 7, so the receiver has to compare each broadcast id against it.
		pref.edit().putLong("downloadid", 7).putString("downloadpath", apk.getPath()).commit();
		DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
		// A direct call with id 8 does not match, so nothing is started.
		receiver.onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 8L));
		assertNull(nextStarted());
		// Sent through sendBroadcast, id 7 reaches the receiver only if it is registered; it then
		// opens the APK with the view action and the package-archive MIME type.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		waitFor(() -> true);
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(apk), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}

	@Test
	public void symbolFileIsCopiedOutOfItsCacheFolder() throws Exception {
		File cached = new File(android.os.Environment.getExternalStorageDirectory(), "GeoMap/Cache/dian.fcs");
		cached.getParentFile().mkdirs();
		java.nio.file.Files.write(cached.toPath(), "符号".getBytes("UTF-8"));
		// The file is copied from GeoMap/Cache to GeoMap; waiting on the length lets the check
		// pass even if the copy finishes after copyFile returns.
		new DownloadCompleteReceiver().copyFile();
		File copy = new File(android.os.Environment.getExternalStorageDirectory(), "GeoMap/dian.fcs");
		waitFor(() -> copy.length() == cached.length());
		assertEquals("符号", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
	}

	@Test
	public void mainPageNotifiesANewerVersionThatOpensTheDownload() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start(NewMainActivity.class);
		// Starting the main page posts notification 100 when the server reports a newer version,
		// and its content intent opens SettingActivity with download set to true.
		waitFor(() -> shadowOf(nm).getNotification(100) != null);
		Notification n = shadowOf(nm).getNotification(100);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("download", false));

		// Started with that intent, the settings screen enqueues the download and finishes at
		// once.
		SettingActivity download = start(SettingActivity.class, open);
		assertTrue(download.isFinishing());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertNotNull(shadowOf(dm).getRequest(pref.getLong("downloadid", -1)));

		// With versionCode 1 no notification may be posted; an absence cannot be waited for, so
		// the test sleeps and drains once more before asserting.
		nm.cancelAll();
		server.versionCode = 1;
		NewMainActivity main = start(NewMainActivity.class);
		waitFor(() -> main.findViewById(com.pellatec.qmcg.R.id.listview) != null);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		waitFor(() -> true);
		assertNull(shadowOf(nm).getNotification(100));
	}
}
