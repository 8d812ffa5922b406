/*
 * Settings screen with a back-button title bar. Three rows open the About, Contact and
 * Help/Feedback screens. The logout button closes this screen, clears the app's current user and
 * opens the login screen.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.view.TitleBar;

/**
 * 设置页
 */
public class SettingAct extends BaseActivity implements OnClickListener {
	private Button btn_logout;
	private TitleBar titleBar;
	private LinearLayout ll_help_feedback,ll_contact_we,ll_above_we;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();

		// Every clickable view is given this activity as its listener, so onClick tells them apart
		// by view id.
		initViewListener();
	}

	private void initViewListener() {
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

		ll_above_we = (LinearLayout) findViewById(R.id.ll_above_we);
		ll_above_we.setOnClickListener(this);
		ll_contact_we = (LinearLayout) findViewById(R.id.ll_contact_we);
		ll_contact_we.setOnClickListener(this);
		ll_help_feedback = (LinearLayout) findViewById(R.id.ll_help_feedback);
		ll_help_feedback.setOnClickListener(this);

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

		titleBar.setTitle("设置");
		titleBar.setTitleSize(18f);
		titleBar.setTitleColor(Color.WHITE);
		
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_above_we:
				// Each row opens its screen above this one, which stays in the back stack.
				startActivity(new Intent(mContext, AboutWeAct.class));
				break;
			case R.id.ll_contact_we:
				startActivity(new Intent(mContext, ContactWeAct.class));
				break;
			case R.id.ll_help_feedback:
				startActivity(new Intent(mContext, HelpFeedbackAct.class));
				break;
			case R.id.btn_logout:
				// finish() only marks the activity to close; the method keeps running, so the user
				// is cleared and the login screen is still started.
				finish();
				mApp.cancelUser();
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
		}
	}
}
