/*
 * Shows the signed-in user's profile and sends each tap on a row to the matching edit screen.
 * onCreate inflates the layout, binds every view and sets the click listener. Each onResume then
 * asks the server for fresh user data, stores it through mApp.updateUser and fills the views with
 * it. For several fields it falls back to the values already held in mUser. Because the reload
 * happens on every resume, changes made in the edit screens show up on return, and the real name
 * and ID number are shown masked.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.ValidateActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.CircleImageView;
import com.zalvotra.transaction.view.TitleBar;

public class OwnerInfoAct extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;					// 标题栏
	private LinearLayout ll_user_nick;			// 用户昵称
	private LinearLayout ll_user_name;			// 真实姓名
	private LinearLayout ll_user_flag;			// 证件号码
	private LinearLayout ll_user_gender;		// 性别
	private LinearLayout ll_user_phone;			// 手机号码
	private LinearLayout ll_user_grade;			// vip等级
	private LinearLayout ll_user_address;		// 默认地址
	private LinearLayout ll_attestation;		// 账号认证
	private LinearLayout ll_security;			// 安全修改
	private CircleImageView iv_user_avatar; 	// 用户头像
	private RatingBar tv_vip_grade; 			// 默认会员等级
	private TextView tv_user_gender; 			// 用户性别
	private TextView tv_user_phone; 			// 用户手机号码
	private TextView tv_user_nick; 				// 用户头像昵称
	private TextView tv_user_name; 				// 用户姓名
	private TextView tv_user_flag; 				// 证件标志
	private TextView tv_user_sex; 				// 证件性别
	private TextView tv_user_nickname; 			// 证件昵称
	private TextView tv_user_phonenumber; 		// 证件手机号码
	private TextView tv_user_grade; 			// 证件会员等级
	private TextView tv_user_address; 			// 证件地址
	private TextView tv_user_attestation; 		// 证件认证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_info);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();
		// initView must run before initListener, which sets listeners on the fields it binds. Both
		// finish inside onCreate, before onResume's first load calls initValues.
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only the first. On success the fresh UserView is handed
		// to mApp.updateUser before initValues fills the views from it.
		ManagerEngine.getSingleton().getUserManager().getUserInfo(mApp.getUserView().getToken(), mApp.getUserView().getId(),new ActivityTaskCallback<UserView>(mContext, true, TypeEnum.GET) {
			@Override
			public void success(UserView userView) {
				mApp.updateUser(userView);
				initValues(userView);
			}
		});
	}

	/**
	 * 初始化Title栏
	 * 1.设置透明栏
	 * 2.设置Title栏颜色
	 * 3.设置返回键
	 * 4.设置Title栏标题
	 * 5.设置标题字体大小
	 * 6.设置标题字体颜色
	 * 7.设置分割线颜色
	 */
	private void initTitleBar() {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		// The back arrow only finishes this activity; no result is set for the caller.
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("个人信息");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_user_nick = (LinearLayout) findViewById(R.id.ll_user_nick);
		ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);
		ll_user_flag = (LinearLayout) findViewById(R.id.ll_user_flag);
		ll_user_gender = (LinearLayout) findViewById(R.id.ll_user_gender);
		ll_user_phone = (LinearLayout) findViewById(R.id.ll_user_phone);
		ll_user_grade = (LinearLayout) findViewById(R.id.ll_user_grade);
		ll_user_address = (LinearLayout) findViewById(R.id.ll_user_address);
		ll_attestation = (LinearLayout) findViewById(R.id.ll_attestation);
		ll_security = (LinearLayout) findViewById(R.id.ll_security);
		iv_user_avatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
		// Filled in initValues with a rating derived from the type number, next to the V-prefixed
		// text in tv_user_grade.
		tv_vip_grade = (RatingBar) findViewById(R.id.tv_vip_grade);
		tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_nick = (TextView) findViewById(R.id.tv_user_nick);
		tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_flag = (TextView) findViewById(R.id.tv_user_flag);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_phonenumber = (TextView) findViewById(R.id.tv_user_phonenumber);
		tv_user_grade = (TextView) findViewById(R.id.tv_user_grade);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		tv_user_attestation = (TextView) findViewById(R.id.tv_user_attestation);
	}

	/**
	 * 设置控件所有对象
	 * @param user
	 */
	private void initValues(UserView user) {
		// Each pair of views gets the same value. When the server field is null or empty
		// (TextUtils.isEmpty covers both), the value held in mUser is shown instead.
		if (!TextUtils.isEmpty(user.getSex())) {
			tv_user_gender.setText(user.getSex());
			tv_user_sex.setText(user.getSex());
		} else {
			tv_user_gender.setText(mUser.getSex());
			tv_user_sex.setText(mUser.getSex());
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			tv_user_phone.setText(user.getPhone());
			tv_user_phonenumber.setText(user.getPhone());

		} else {
			tv_user_phone.setText(mUser.getPhone());
			tv_user_phonenumber.setText(mUser.getPhone());
		}
		if (!TextUtils.isEmpty(user.getNickname())) {
			tv_user_nick.setText(user.getNickname());
			tv_user_nickname.setText(user.getNickname());
		} else {
			tv_user_nick.setText(mUser.getNickname());
			tv_user_nickname.setText(mUser.getNickname());
		}
		if (!TextUtils.isEmpty(user.getHead())) {
			// An empty head from the server falls back to mUser's head; R.drawable.avatar is the
			// default image passed to the loader.
			mApp.loadImageByVolley(iv_user_avatar, user.getHead(), R.drawable.avatar, false);
		} else {
			mApp.loadImageByVolley(iv_user_avatar, mUser.getHead(), R.drawable.avatar, false);
		}
		// Only the first character is shown, followed by two asterisks, whatever the name's
		// length, so a five-character name still shows as one character plus "**". With no name
		// the row keeps its layout text.
		if (!TextUtils.isEmpty(user.getName())) {
			String name = user.getName();
			tv_user_name.setText(name.charAt(0) + "**");
		}
		// The ID number keeps its first six characters, then eight asterisks, then everything from
		// index 14 on. An 18-character value ABCDEF12345678WXYZ becomes ABCDEF********WXYZ, the
		// same length. Values shorter than 14 characters are not displayed at all.
		String idCard = user.getIdCard();
		if (idCard != null && idCard.length() >= 14) {
				tv_user_flag.setText(idCard.substring(0, 6) + "********" + idCard.substring(14));
		}
		// When the server reports an address entity, the text comes from mUser's address.
		// Otherwise mUser's address is overwritten with the no-default-address text and pushed
		// through mApp.updateUser before it is displayed.
		if (user.getUserAddressEn() != null) {
			tv_user_address.setText(mUser.getAddress());
		} else {
			mUser.setAddress("没有默认地址");
			mApp.updateUser(mUser);
			tv_user_address.setText(mUser.getAddress());
		}
		// The audit codes map as follows: 0 is not verified, 1 is awaiting verification, 2 is
		// failed and 3 is verified. Null or any other value leaves the label unchanged.
		if (user.getAudit() != null) {
			if ("0".equals(user.getAudit())) {
				tv_user_attestation.setText("未认证");
			} else if ("1".equals(user.getAudit())) {
				tv_user_attestation.setText("等待认证");
			} else  if ("2".equals(user.getAudit())) {
				tv_user_attestation.setText("认证未通过");
			} else if ("3".equals(user.getAudit())) {
				tv_user_attestation.setText("已认证");
			}
		}
		// A null type number from the server falls back to mUser's. The number drives both the
		// rating bar, through fromDouble, and the V-label.
		if (user.getTypeNum() != null) {
			tv_vip_grade.setRating(fromDouble(user.getTypeNum()));
			pdRankText(tv_user_grade, user.getTypeNum());
		} else {
			tv_vip_grade.setRating(fromDouble(mUser.getTypeNum()));
			pdRankText(tv_user_grade, mUser.getTypeNum());
		}
	}

	/**
	 * 初始化控件监听器
	 */
	private void initListener() {
		// The name and ID-number rows also get this listener, but onClick has no case for their
		// ids, so tapping them does nothing.
		ll_user_nick.setOnClickListener(this);
		ll_user_name.setOnClickListener(this);
		ll_user_flag.setOnClickListener(this);
		ll_user_gender.setOnClickListener(this);
		ll_user_phone.setOnClickListener(this);
		ll_user_grade.setOnClickListener(this);
		ll_user_address.setOnClickListener(this);
		ll_attestation.setOnClickListener(this);
		ll_security.setOnClickListener(this);
		iv_user_avatar.setOnClickListener(this);
	}

	/**
	 * 控件点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_user_avatar:			// 用户头像
				// Storage permission is requested before startGetAvatar is given the avatar view
				// to update.
				verifyStoragePermissions(mContext);
				startGetAvatar(mContext, iv_user_avatar, 0);
				break;
			case R.id.ll_user_nick:				// 用户昵称
				// The nickname editor is shared with phone editing. The from extra picks the mode,
				// and the current displayed text is passed as the starting value.
				Intent intent = new Intent(OwnerInfoAct.this, OwnerNickOrPhoneEditAct.class);
				intent.putExtra("from","nick");
				intent.putExtra("nick",tv_user_nick.getText());
				startActivity(intent);
				break;
			case R.id.ll_user_gender:			// 用户性别
				Intent ownerSexEditAct = new Intent(this, OwnerSexEditAct.class);
				startActivity(ownerSexEditAct);
				break;
			case R.id.ll_user_phone:			// 用户手机号码
				Intent intent1 = new Intent(this, OwnerNickOrPhoneEditAct.class);
				intent1.putExtra("from","phone");
				intent1.putExtra("phone",tv_user_phone.getText());
				startActivity(intent1);
				break;
			case R.id.ll_user_grade:			// 用户vip等级
				Intent ownerVipGradeAct = new Intent(this, OwnerVipGradeAct.class);
				startActivity(ownerVipGradeAct);
				break;
			case R.id.ll_user_address:			// 用户默认地址
				Intent ownerAddress = new Intent(this,OwnerAddressAct.class);
				startActivity(ownerAddress);
				break;
			case R.id.ll_attestation:			// 账号认证
				Intent ownerAttestation = new Intent(this,OwnerAttestationAct.class);
				startActivity(ownerAttestation);
				break;
			case R.id.ll_security:				// 安全设置
				// Security settings open ValidateActivity with from set to edit rather than going
				// straight to an edit screen.
				Intent validateActivity = new Intent(this, ValidateActivity.class);
				validateActivity.putExtra("from", "edit");
				startActivity(validateActivity);
				break;
		}
	}

	/**
	 * rank is concatenated as a double, so a type number of 3 shows as V3.0.
	 */
	public void pdRankText(TextView tv,double rank){
		tv.setText("V" + rank);
	}
}
