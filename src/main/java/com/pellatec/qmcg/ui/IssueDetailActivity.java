/*
 * Shows a fixed issue-detail layout and sets the action bar title; it reads no extras and fills no
 * views.
 */
package com.pellatec.qmcg.ui;

import android.os.Bundle;

import com.pellatec.qmcg.R;

public class IssueDetailActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_issue_detail);
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.setTitle("投诉建议详情");
	}
}
