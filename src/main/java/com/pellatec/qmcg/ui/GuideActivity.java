package com.pellatec.qmcg.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * First-run guide: goes on to the main page.
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, NewMainActivity.class));
		finish();
	}
}
