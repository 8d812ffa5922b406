// Stand-in for the old WeChat SDK's factory. WeChat can't be had here: a sign-in is answered as this
// device's one signed-in WeChat person, with a fresh single-use code ("person.nonce") that the token
// exchange turns into that person's openid; a payment is answered as cancelled (unpaid). Both reach the
// app's wxapi activities.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

    /** Only tests set this: a payment is then answered as paid. */
    public static boolean paid;

    private static final String EXTRA_TYPE = "wxapi_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_CODE = "wxapi_code";
    private static final String PERSON = UUID.randomUUID().toString().replace("-", "");

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TYPE, 1);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, PERSON + "." + UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof PayReq) {
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_TYPE, 5);
                intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case 1:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
