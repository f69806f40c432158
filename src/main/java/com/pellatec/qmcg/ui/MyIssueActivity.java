/*
 * Shows the layout_myissue screen and sets its own action-bar title after the base activity's
 * setup.
 */
package com.pellatec.qmcg.ui;

import android.os.Bundle;

import com.pellatec.qmcg.R;

public class MyIssueActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myissue);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.setTitle("投诉跟踪");
	}
}
