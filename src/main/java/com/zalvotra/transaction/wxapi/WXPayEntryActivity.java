/*
 * Shows the payment result screen and receives WeChat pay callbacks. onCreate builds the title bar
 * and fills a receipt text from the WxOrderModel held on the application object, or shows a
 * publish-success tip when none is stored. The same IWXAPI handle receives both the launching
 * intent and later ones through onNewIntent, and it dispatches pay results to onResp. A successful
 * payment closes the tracked activities through mApp.finishAll. The -1 code and a user cancel both
 * re-enable the static PayAct submit button, ask the product manager to delete the pending order,
 * show a toast and close this screen.
 */
package com.zalvotra.transaction.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.product.PayAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = WXEntryActivity.APP_ID;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	// APPSECRET
	public static  String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	private TextView tv_content;

	private TextView tip;

	private TitleBar titleBar;

	private WxOrderModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		// onResp uses only mApp and the static PayAct button, not this screen's views, so the
		// intent can be handled before the views are looked up.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.handleIntent(getIntent(), this);
		Log.v("WeiPay", "WXPayEntryActivity  onCreate ---------");
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		initTitleBar();
		tv_content = (TextView) findViewById(R.id.tv_content);
		tip = (TextView) findViewById(R.id.tip);
		// The two-digit-year format stamps the receipt with the time this screen is created, not
		// with a time taken from the order.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		model  = mApp.getWxOrderModel();
		// With no stored order, only the tip text changes and tv_content keeps its layout default.
		if(model!=null){
			tv_content.setText("订单编号："+model.getOrderNum()+"\n商品价钱：￥"+model.getTotalPrice()+"元\n支付类型：微信支付\n商品标题："+model.getCommodityTitle()+"\n商品描述："
					+model.getCommodityContent()+"\n成交时间："+sdf.format(new Date(System.currentTimeMillis())));
		}else{
			tip.setText("发布成功！");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.v("WeiPay", "onReq++++++++++++");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("WeiPay", "onResp-------------");
		// Re-read here rather than reusing the field from onCreate, so the order currently held on
		// mApp is the one acted on.
		model  = mApp.getWxOrderModel();
		// 5: 微信支付的回调类型
		if(resp.getType() == 5) {
			// Success deletes nothing and does not call finish() directly; closing is left to
			// mApp.finishAll.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				mApp.finishAll();
			} else if (resp.errCode == -1) {
				if(model!=null){
					// The button is a static field on PayAct, so the null check covers the case
					// where it is not set. Re-enabling it lets the user submit again.
					if(PayAct.btn_bottom_submit!=null){
						PayAct.btn_bottom_submit.setClickable(true);
					}
					// The toast appears only in the delete request's success callback, and
					// finish() below runs without waiting for that request.
					ManagerEngine.getSingleton().getProductManager().deleteCommodityOrder(model.getOrderNum(),
							new ActivityTaskCallback<String>() {
								@Override
								public void success(String data) {
									WXPayEntryActivity.this.showToast("支付遇到问题，请重试！");
								}
					});
				}else{
					showToast("支付遇到问题，请重试！");
				}
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				if(model!=null){
					if(PayAct.btn_bottom_submit!=null){
						PayAct.btn_bottom_submit.setClickable(true);
					}
					ManagerEngine.getSingleton().getProductManager().deleteCommodityOrder(model.getOrderNum(),
							new ActivityTaskCallback<String>() {
								@Override
								public void success(String data) {
									WXPayEntryActivity.this.showToast("您已经取消支付");
								}
					});
				}else{
					showToast("您已经取消支付");
				}
				finish();
			}
		}

	}

	/**
	 * The back arrow finishes only this screen, and the title is the same for every outcome.
	 */
	private void initTitleBar() {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor( R.color.title_bar_bg ));
		//设置左边的图片
		titleBar.setLeftImageResource(R.mipmap.back);
		//设置返回键的背景
		titleBar.setLeftTextBackground(R.drawable.btn_back);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("支付成功");
		titleBar.setTitleSize(18);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setDividerHeight(3);
	}
}
