package com.pellatec.qmcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.pellatec.qmcg.ui.LoginActivity;
import com.pellatec.qmcg.ui.ManualActivity;
import com.pellatec.qmcg.ui.MarkMapFragmentActivity;
import com.pellatec.qmcg.ui.MyIssueActivity;
import com.pellatec.qmcg.ui.NewMainActivity;
import com.pellatec.qmcg.ui.ReportActivity;
import com.pellatec.qmcg.ui.SettingActivity;
import com.pellatec.qmcg.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherOpensTheMainPageWithItsTiles() {
		start(SplashActivity.class);
		Intent next = nextStarted();
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
		NewMainActivity main = start(NewMainActivity.class, next);
		for (int id : new int[] { R.id.new_layout_stat, R.id.new_layout_nearby, R.id.new_layout_map,
				R.id.layout_icon, R.id.new_layout_more }) {
			assertTrue(main.findViewById(id).isShown());
		}
	}

	String opened(NewMainActivity main, int tile) {
		click(main, tile);
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreensAndBackAsksBeforeLeaving() {
		NewMainActivity main = start(NewMainActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.new_layout_stat));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.new_layout_map));
		login("zhangsan", "123456");
		assertEquals(ReportActivity.class.getName(), opened(main, R.id.new_layout_stat));
		assertEquals(MyIssueActivity.class.getName(), opened(main, R.id.new_layout_map));
		assertEquals(MarkMapFragmentActivity.class.getName(), opened(main, R.id.new_layout_nearby));
		assertEquals(ManualActivity.class.getName(), opened(main, R.id.layout_icon));
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.new_layout_more));
		assertNull(nextStarted());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认退出系统?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
	}
}
