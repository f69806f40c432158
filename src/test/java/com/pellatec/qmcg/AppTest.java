package com.pellatec.qmcg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.model.ReportParameters;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server runs on a free port with the seed data, the app's
 * settings point at it, and the manifest's permissions are granted as an install would.
 */
public abstract class AppTest {

	protected StubServer server;
	protected Application app;
	protected SharedPreferences pref;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0, new File("stubs/server/seed.xml"));
		server.start();
		app = RuntimeEnvironment.getApplication();
		grantPermissions(app);
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		pref.edit().putString(SettingKey.URL_SERVICE, server.getUrl())
				.putString(SettingKey.URL_WEBSERVER, server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		// Each graphics mode runs in a sandbox with a CrashHandler of its own: an app of the other
		// sandbox must not chain to this one, or the two call each other.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	public static void grantPermissions(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.VIBRATE);
	}

	/**
	 * The host's media provider, as far as the platform asks it when a legacy app hands a file
	 * to the camera: the file is scanned as it is.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected void login(String user, String password) {
		pref.edit().putString(SettingKey.USER, user).putString(SettingKey.ACCESSTOKEN, token(user, password)).commit();
	}

	/** Reports complaints without place or photo as the logged-in user; returns that user's client. */
	protected CaseServiceClient reportMany(int count, String description) {
		CaseServiceClient client = new CaseServiceClient(server.getUrl(), pref.getString(SettingKey.ACCESSTOKEN, ""));
		for (int i = 0; i < count; i++) {
			ReportParameters p = new ReportParameters();
			p.typeId = 0;
			p.description = description + i;
			client.report(p);
		}
		return client;
	}

	/** A token of the stub server for the user, got as the app gets it. */
	protected String token(String user, String password) {
		com.pellatec.qmcg.model.LoginParameters params = new com.pellatec.qmcg.model.LoginParameters();
		params.user = user;
		params.password = password;
		return new com.pellatec.qmcg.client.UserServiceClient(server.getUrl()).login(params).accessToken;
	}

	/**
	 * Points the app's settings at a socket that takes requests and answers none: they fail when
	 * the socket is closed.
	 */
	protected ServerSocket holdRequests() throws IOException {
		ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String url = "http://127.0.0.1:" + held.getLocalPort();
		pref.edit().putString(SettingKey.URL_SERVICE, url).putString(SettingKey.URL_WEBSERVER, url).commit();
		return held;
	}

	/** Runs the main looper for the given time, while background work goes on. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** The next activity the app asked to start, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
