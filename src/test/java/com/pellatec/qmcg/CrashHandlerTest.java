package com.pellatec.qmcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FilenameFilter;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends AppTest {

	File[] reports() {
		return app.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".cr");
			}
		});
	}

	@Test
	public void uncaughtExceptionIsSavedAndSentWhenTheServiceAnswers() throws Exception {
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		crashing.join();
		assertEquals(1, reports().length);

		pref.edit().putString(SettingKey.URL_SERVICE, "http://127.0.0.1:1").commit();
		CrashHandler.getInstance().sendReports();
		assertEquals(1, reports().length);

		pref.edit().putString(SettingKey.URL_SERVICE, server.getUrl()).commit();
		CrashHandler.getInstance().sendPreviousReportsToServer();
		waitFor(() -> reports().length == 0);
		assertEquals(1, server.getCrashReports().size());
		assertTrue(server.getCrashReports().get(0).contains("java.lang.IllegalStateException: boom"));
	}
}
