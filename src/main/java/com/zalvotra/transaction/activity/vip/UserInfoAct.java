/*
 * Shows another user's profile, loaded by the "userId" intent extra, and opens four related
 * screens for that user. onCreate runs its steps in order. initTitleBar stores userId first, then
 * initView binds the views and initListener sends the four row clicks to onClick. Last, initData
 * fetches the user and fills the views in its success callback. Each row opens its screen with
 * from="TA" and the same userId, which RatedAct uses to pick its per-user query.
 */
package com.zalvotra.transaction.activity.vip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.personal.OwnerInputAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputAct;
import com.zalvotra.transaction.activity.personal.OwnerPublishAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.view.CircleImageView;
import com.zalvotra.transaction.view.TitleBar;

public class UserInfoAct extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private CircleImageView iv_user_avatar;
	private LinearLayout ll_user_rated;
	private LinearLayout ll_user_publish;
	private LinearLayout ll_user_input;
	private LinearLayout ll_user_output;
	private TextView tv_user_nick;
	private TextView tv_user_gender;
	private TextView tv_user_state;
	private TextView tv_review_num;
	private RatingBar tv_vip_grade;
	/**
	 * Read from the "userId" extra with a default of 0; used for the profile request and sent to
	 * every child screen.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();
		initView();
		initListener();
		initData();
	}

	private void initTitleBar() {
		// Read here, before initData and any click, since both need the id.
		userId = this.getIntent().getIntExtra("userId", 0);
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
		titleBar.setTitle("资料");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}

	private void initView() {
		iv_user_avatar = (CircleImageView) findViewById(R.id.iv_user_icon);
		ll_user_rated = (LinearLayout) findViewById(R.id.ll_user_rated);
		ll_user_publish = (LinearLayout) findViewById(R.id.ll_user_publish);
		ll_user_input = (LinearLayout) findViewById(R.id.ll_user_input);
		ll_user_output = (LinearLayout) findViewById(R.id.ll_user_output);

		tv_user_nick = (TextView) findViewById(R.id.tv_user_nick);
		tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
		tv_user_state = (TextView) findViewById(R.id.tv_user_state);
		tv_review_num = (TextView) findViewById(R.id.tv_review_num);
		tv_vip_grade = (RatingBar) findViewById(R.id.tv_vip_grade);
	}

	private void initListener() {
		ll_user_rated.setOnClickListener(this);
		ll_user_publish.setOnClickListener(this);
		ll_user_input.setOnClickListener(this);
		ll_user_output.setOnClickListener(this);
	}

	private void initData() {
		// Only success is overridden, so the views are filled only when the request succeeds.
		ManagerEngine.getSingleton().getUserManager().getUserById(userId, new ActivityTaskCallback<UserView>() {
			@Override
			public void success(UserView userView) {
				// 填充数据
				mApp.loadImageByVolley(iv_user_avatar, userView.getHead(), R.drawable.avatar, false);
				tv_user_nick.setText(userView.getNickname());
				tv_user_gender.setText(userView.getSex());
				// Joins two counts into one line, for example a total of 10 reviews, 8 of them
				// praise.
				tv_review_num.setText("共获得评价" + userView.getTotalNum() + "条，好评" + userView.getPraiseNum() + "条");
				String audit = userView.getAudit();
				// Audit codes "0" to "3" map to unverified, pending, rejected and verified; any
				// other code leaves tv_user_state unchanged.
				switch (audit) {
				case "3":
					tv_user_state.setText("已认证");
					break;
				case "2":
					tv_user_state.setText("认证未通过");
					break;
				case "1":
					tv_user_state.setText("等待认证");
					break;
				case "0":
					tv_user_state.setText("未认证");
					break;
				}
				// typeNum goes through mApp.fromDouble to get the value the RatingBar takes as its
				// star rating.
				tv_vip_grade.setRating(mApp.fromDouble(userView.getTypeNum()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All four rows send the same two extras, so each child screen shows this user's data and
		// not the logged-in user's.
		switch (v.getId()) {
		case R.id.ll_user_rated:
			// In RatedAct, "TA" selects the review query by user id, using the userId passed here.
			Intent rated = new Intent(mContext, RatedAct.class);
			rated.putExtra("from", "TA");
			rated.putExtra("userId", userId);
			startActivity(rated);
			break;
		case R.id.ll_user_publish:
			Intent publish = new Intent(mContext, OwnerPublishAct.class);
			publish.putExtra("from", "TA");
			publish.putExtra("userId", userId);
			startActivity(publish);
			break;
		case R.id.ll_user_input:
			Intent input = new Intent(mContext, OwnerInputAct.class);
			input.putExtra("from", "TA");
			input.putExtra("userId", userId);
			startActivity(input);
			break;
		case R.id.ll_user_output:
			Intent output = new Intent(mContext, OwnerOutputAct.class);
			output.putExtra("from", "TA");
			output.putExtra("userId", userId);
			startActivity(output);
			break;
		}
	}
}
