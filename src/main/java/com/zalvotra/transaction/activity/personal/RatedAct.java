/*
 * Collects a rating for an order. The user picks one of three levels, with type 1, 2 or 3 and 1 as
 * the default, and writes feedback text. Submit sends these through saveCommodityComments,
 * together with the cId and orderId read from the intent. On success, the shared static listener
 * is notified and the screen closes. On failure, the server's description is shown and the screen
 * stays open.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.view.TitleBar;

public class RatedAct extends BaseActivity implements OnClickListener {
	private Button btn_submit;
	private EditText et_feedback;
	private TitleBar titleBar;
	private LinearLayout haoping, zhongping, chaping;
	private ImageView img_haoping, img_zhongping, img_chaping;
	/**
	 * cId and orderId fall back to 0 when the intent lacks those extras.
	 */
	private int type = 1,cId,orderId;//1好评2中评3差评
	/**
	 * Static, so it is shared by every RatedAct and stays set until setSuccessListener replaces
	 * it. The caller must register it before opening the screen to be notified.
	 */
	public static SuccessListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_rated);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		initTitleBar();
	}

	private void initTitleBar() {
		// The extras are read here in onCreate's call chain, so they are set before any click can
		// submit.
		cId = getIntent().getIntExtra("cId", 0);
		orderId = getIntent().getIntExtra("orderId", 0);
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

		titleBar.setTitle("评价");
		titleBar.setTitleSize(18f);
		titleBar.setTitleColor(Color.WHITE);
		haoping = (LinearLayout) findViewById(R.id.haoping);
		haoping.setOnClickListener(this);
		zhongping = (LinearLayout) findViewById(R.id.zhongping);
		zhongping.setOnClickListener(this);
		chaping = (LinearLayout) findViewById(R.id.chaping);
		chaping.setOnClickListener(this);

		img_haoping = (ImageView) findViewById(R.id.img_haoping);
		img_zhongping = (ImageView) findViewById(R.id.img_zhongping);
		img_chaping = (ImageView) findViewById(R.id.img_chaping);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// isEmpty does not trim, so feedback made only of spaces is accepted and sent.
				if(TextUtils.isEmpty(et_feedback.getText().toString())){
					showToast("您还没有填写评价内容！");
				}else{
					ManagerEngine.getSingleton().getUserManager().saveCommodityComments(mUser, et_feedback.getText().toString(), cId, type, orderId, new ActivityTaskCallback<String>() {
						@Override
						public void success(String s) {
							showToast("评论成功");
							// The null check lets the screen be used without registering a
							// listener.
							if(mListener != null){
								mListener.onComplete();
							}
							finish();
						}

						@Override
						public void fail(String code, String description) {
							showToast(description);
						}
					});
				}
				break;
			case R.id.haoping:
				// Each choice sets all three icons, so exactly one shows fb_gouxuan afterward, and
				// type tracks that icon.
				img_haoping.setImageResource(R.mipmap.fb_gouxuan);
				img_zhongping.setImageResource(R.mipmap.fb_gou);
				img_chaping.setImageResource(R.mipmap.fb_gou);
				type = 1;
				break;
			case R.id.zhongping:
				img_haoping.setImageResource(R.mipmap.fb_gou);
				img_zhongping.setImageResource(R.mipmap.fb_gouxuan);
				img_chaping.setImageResource(R.mipmap.fb_gou);
				type = 2;
				break;
			case R.id.chaping:
				img_haoping.setImageResource(R.mipmap.fb_gou);
				img_zhongping.setImageResource(R.mipmap.fb_gou);
				img_chaping.setImageResource(R.mipmap.fb_gouxuan);
				type = 3;
				break;
		}
	}
	/**
	 * Replaces any listener registered earlier; passing null turns off notification.
	 */
	public static void setSuccessListener(SuccessListener listener){
		mListener = listener;
	}
	public interface SuccessListener{
		void onComplete();
	}
}
