package com.pellatec.qmcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pellatec.qmcg.ui.NewMainActivity;
import com.pellatec.qmcg.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
