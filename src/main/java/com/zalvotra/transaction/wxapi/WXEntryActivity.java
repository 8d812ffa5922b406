/*
 * Receives WeChat SDK callbacks for an OAuth login and turns an approved authorization into an app
 * session. onCreate and onNewIntent both pass the incoming intent to the IWXAPI handle, which
 * calls back onReq or onResp on this activity. When a SendAuth response succeeds, its code is
 * exchanged through the user manager for a WXModel. That model's access token and openid then
 * drive a second backend login, and the resulting UserView is stored on the application object
 * before the activity closes. A cancelled login returns the user to LoginActivity.
 */
package com.zalvotra.transaction.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.WXModel;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	// APPSECRET
	public static  String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The handle is kept in a field because onNewIntent reuses it for later callbacks.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		api.handleIntent(getIntent(), this);
		Log.v("WeiChatLogin", "WXEntryActivity  onCreate ---------");
	}

	public static String getAppID() {
		return APP_ID;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest callback rather than the
		// launching intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.v("WeiChatLogin", "onReq++++++++++++");
		Toast.makeText(this, "onReq", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("WeiChatLogin", "onResp-------------");
		// Only auth responses are acted on; any other response type leaves the activity open with
		// no action.
		if (resp instanceof SendAuth.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 用户同意
				SendAuth.Resp newResp = (SendAuth.Resp) resp;
				// 此处的code为请求用户信息的凭证
				String code = newResp.code;
				// The two network calls are chained, and the second starts only from the first
				// one's success callback, so a session is stored only when both succeed.
				ManagerEngine.getSingleton().getUserManager()
						.weixinLogin(code, new ActivityTaskCallback<WXModel>() {
							@Override
							public void success(WXModel wxModel) {
								// 用access_token和openid登录后台
								ManagerEngine.getSingleton().getUserManager()
										.wxLogin(wxModel.getAccess_token(),
												wxModel.getOpenid(),
												new ActivityTaskCallback<UserView>(WXEntryActivity.this.mContext, true, TypeEnum.LOGIN) {
													@Override
													public void success(UserView data) {
														WXEntryActivity.this.mApp.setUserView(data);
														WXEntryActivity.this.showToast("登录成功");
														WXEntryActivity.this.finish();
													}
												});
							}
						});
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// 用户取消
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			// Denied authorization and unknown codes neither finish the activity nor show
			// feedback.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// 用户拒绝授权
				break;
			default:
				break;
			}
		}

	}
}
