/*
 * Shows one complaint, fetched by the id passed in the launching intent, and lets the viewer dial
 * the complainant or withdraw the complaint. onCreate binds the views and then calls initTitleBar,
 * which reads the intent extras into id and FormUserNickname. Only after that does initData send
 * the detail request with that id. The success callback fills the image grid, avatar, name,
 * address, content, time and rating, and stores the phone number that the contact row dials later.
 */
package com.zalvotra.transaction.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.ProductImgAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ComplaintDetailModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.MyGrideView;
import com.zalvotra.transaction.view.TitleBar;

public class ComplaintDetailAct extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private MyGrideView mgv_img;//投诉图片
	private ImageView iv_avatar;//头像
	private RatingBar rank;
	private TextView tv_user_name;//投诉人名字
	private TextView tv_product_name;//投诉内容
	private TextView tv_location;//投诉地址
	private TextView tv_time;//投诉时间
	private Button btn_bottom_submit;
	/**
	 * Complaint id from the intent extra "id", or 0 when the extra is missing; it is set in
	 * initTitleBar and sent by both the detail request and the withdraw request.
	 */
	private int id;
	private String phone;//电话
	private String FormUserNickname;//用户名称
	private LinearLayout ll_contact_ta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_detail);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		mgv_img = (MyGrideView) findViewById(R.id.mgv_img);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		rank = (RatingBar) findViewById(R.id.rank);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_contact_ta = (LinearLayout) findViewById(R.id.ll_contact_ta);
		ll_contact_ta.setOnClickListener(this);
		btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
		btn_bottom_submit.setOnClickListener(this);
		
		// Must run before initData, because it sets id and initData sends id to the server.
		initTitleBar("投诉详情");
		
		initData();
	}
	
	protected void initTitleBar(String title) {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setTitle(title);
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
		
		// Reading the extras here, rather than in initData, is why the call order in onCreate
		// matters.
		id = getIntent().getIntExtra("id", 0);
		//获取用户名称
		FormUserNickname = getIntent().getStringExtra("FormUserNickname");
		//判断是否自己的投诉
		if (mApp.getUserView().getNickname().equals(FormUserNickname)) {
			// The withdraw button is shown only when the logged-in user's nickname equals the
			// complainant's; otherwise it keeps the visibility the layout gives it. A missing
			// extra is null, which just fails the equals check.
			btn_bottom_submit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The views keep their layout contents until success runs; on fail the only effect is a
		// toast with the server's description.
		ManagerEngine.getSingleton().getUserManager().getComplaintsDetailsById(mUser,id,new ActivityTaskCallback<ComplaintDetailModel>() {
			@Override
			public void success(ComplaintDetailModel result) {
				//图片列表
				ProductImgAdapter adapter = new ProductImgAdapter(mContext,result.getCphotos(),mApp);
				mgv_img.setAdapter(adapter);
				//用户头像
				mApp.loadImageByVolley(iv_avatar, result.getUserMain().getHead(), R.drawable.avatar, false);
				//用户名称
				tv_user_name.setText(result.getUserMain().getNickname());
				//地址
				tv_location.setText("来自"+result.getCAddress());
				//投诉内容
				tv_product_name.setText(result.getContent());
				//投诉时间
				tv_time.setText(DataFormatUtils.getIntervalTime(Long.valueOf(result.getTime())));
				//电话
				phone = result.getUserMain().getPhone();
				//用户评分
				rank.setRating(mApp.fromDouble(result.getUserMain().getRanks()));
			}
			@Override
			public void fail(String code, String description) {
				showToast(description);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_contact_ta://拨打对方号码
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			// phone is set only by a successful detail load; before that, string concatenation
			// turns the null into the text "tel:null".
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btn_bottom_submit://撤销投诉
			// Withdraws the complaint with the same id. On success it only shows a toast and
			// leaves the screen and the button as they are.
			ManagerEngine.getSingleton().getUserManager().getComplaintsRecallById(mUser,id,new ActivityTaskCallback<String>() {
				@Override
				public void success(String result) {
					showToast("撤销成功！");
				}
				@Override
				public void fail(String code, String description) {
					showToast(description);
				}
			});
			break;
		}
	}
}
