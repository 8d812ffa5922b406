/*
 * Shows the 提现 screen from the activity_postal layout with a standard title bar whose back button
 * closes it; the screen's own click handler does nothing.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.view.TitleBar;

/**
 * Function: 提现页面
 */
public class PostalAct extends BaseActivity implements OnClickListener {
	
	private TitleBar titleBar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postal);

		// The lookup must come before initTitleBar, which calls methods on titleBar straight away
		// and would throw NullPointerException if the field were still null.
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		
		initTitleBar();
	}
	
	private void initTitleBar() {
	
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setTitle("提现");
		titleBar.setTitleSize(18f);
		titleBar.setTitleColor(Color.WHITE);
		
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}
	
	/**
	 * Kept to satisfy OnClickListener; the method body is empty, so clicks routed here have no
	 * effect.
	 */
	@Override
	public void onClick(View v) {
	}
	
}
