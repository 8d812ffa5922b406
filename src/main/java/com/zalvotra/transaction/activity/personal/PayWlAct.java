/*
 * Payment screen for a published task order that arrives as a serialized "order" extra. onCreate
 * copies that order into an OrderWlView request. The three option rows set pay_type and move the
 * check mark between them. The submit button stamps pay_type into the request and then takes one
 * of three paths: Alipay (server order, then the Alipay SDK), WeChat Pay (server prepay data, then
 * the WeChat SDK), or cash on delivery (server order, then the success screen).
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.PublishSuccessAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.alipay.Alipay;
import com.zalvotra.transaction.server.alipay.AlipayServer;
import com.zalvotra.transaction.server.model.OrderWlModel;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.server.view.OrderWlView;
import com.zalvotra.transaction.view.TitleBar;

public class PayWlAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView img_zhifubao,img_weixin,img_huodaofukuan;
    private LinearLayout zhifubao,weixin,huodaofukuan;
    private Button btn_bottom_submit;
    /**
     * Starts at 3, so tapping submit without choosing a row takes the cash-on-delivery path.
     */
    private int pay_type=3;//  支付方式   1--- 支付宝支付    2---微信支付   3---货到付款
    private TextView tv_price;

    /**
     * Must be present in the intent as a serialized OrderWlModel, because onCreate reads it
     * straight away.
     */
    private OrderWlModel model;

    private String payInfo;
    /**
     * Request built once in onCreate. Only its pay type changes later, on each submit.
     */
    private OrderWlView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wl);

        model = (OrderWlModel) getIntent().getSerializableExtra("order");
        view=new OrderWlView();
        view.setOrderNumber(model.getOrderNum());
        // The user id and price are sent to the server as strings.
        view.setUserId(mUser.getId()+"");
        view.setPrice(model.getPrice()+"");
        view.setToken(mUser.getToken());

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(model.getPrice()+"");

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
        titleBar.setTitle("发布任务支付");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        zhifubao = ((LinearLayout) findViewById(R.id.zhifubao));
        zhifubao.setOnClickListener(this);
        weixin = ((LinearLayout) findViewById(R.id.weixin));
        weixin.setOnClickListener(this);
        huodaofukuan = ((LinearLayout) findViewById(R.id.huodaofukuan));
        huodaofukuan.setOnClickListener(this);

        img_zhifubao = ((ImageView) findViewById(R.id.img_zhifubao));
        img_weixin = ((ImageView) findViewById(R.id.img_weixin));
        img_huodaofukuan = ((ImageView) findViewById(R.id.img_huodaofukuan));

        btn_bottom_submit = ((Button) findViewById(R.id.btn_bottom_submit));
        btn_bottom_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_submit://提交支付
                //1、生成订单  2、调支付宝sdk   3、支付成功回调
                view.setPayType(pay_type + "");
                if (pay_type==1) {//调用支付宝支付
                    ManagerEngine.getSingleton().getUserManager().saveHelpPayAli(view, new ActivityTaskCallback<OrderWlModel>() {
                        @Override
                        public void success(OrderWlModel result) {
                            // The Alipay order string is built from the order number, price and
                            // notify URL returned by the server, not from the local model.
                            payInfo = AlipayServer.getPayInfo(result.getOrderNum(),"帮带系统", "物品交易", "" + result.getPrice(), result.getNotify_url());
                            Alipay alipay = new Alipay(mContext, payInfo, new Alipay.AlipayResultCallBack() {
                                // Only a successful payment closes the screen. Pending, error and
                                // cancel results show a toast and leave the user here to try
                                // again.
                                @Override
                                public void onSuccess() {
                                    showToast("支付成功");
                                    finish();
                                }

                                @Override
                                public void onDealing() {
                                    showToast("支付中");
                                }

                                @Override
                                public void onError(int error_code) {
                                    showToast("支付错误" + error_code);
                                }

                                @Override
                                public void onCancel() {
                                    showToast("支付取消");
                                }
                            });
                            alipay.doPay();
                        }
                        @Override
                        public void fail(String stateCode, String description) {
                            showToast(description);
                        }
                    });
                } else if (pay_type==2) {//调用微信支付

                    // The WeChat API is created and registered before the server call, so the
                    // success callback can send the payment request straight away.
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, com.zalvotra.transaction.wxapi.WXEntryActivity.APP_ID);
                    msgApi.registerApp(com.zalvotra.transaction.wxapi.WXEntryActivity.APP_ID);

                    ManagerEngine.getSingleton().getUserManager().saveHelpPayWx(view, new ActivityTaskCallback<WxOrderModel>() {
                        @Override
                        public void success(final WxOrderModel wxOrderModel) {
                            //清空之前的值
                            mApp.setWxOrderModel(null);
                            // Every field of the payment request except the two constants is
                            // copied from the server's prepay response.
                            PayReq req = new PayReq();
                            req.appId = wxOrderModel.getAppid();
                            req.partnerId = wxOrderModel.getMch_id();
                            req.prepayId = wxOrderModel.getPrepay_id();
                            // This is the fixed package value that WeChat Pay app requests use.
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = wxOrderModel.getNonce_str();
                            req.timeStamp = wxOrderModel.getTimeStamp();
                            req.sign = wxOrderModel.getSign();
                            req.extData = "app data";
                            Log.e("========sign========", req.sign);

                            // The payment outcome is not handled in this activity, which stays
                            // open after the request is handed to WeChat.
                            msgApi.sendReq(req);//调用app开始支付
                        }
                        @Override
                        public void fail(final String stateCode, final String description) {
                            showToast(description);
                        }
                    });
                } else if (pay_type==3) {//货到付款
                    // Cash on delivery uses the same save call as Alipay. The pay type "3" set
                    // above tells the two apart.
                    ManagerEngine.getSingleton().getUserManager().saveHelpPayAli(view, new ActivityTaskCallback<OrderWlModel>() {
                        @Override
                        public void success(OrderWlModel result) {
                            startActivity(new Intent(mContext, PublishSuccessAct.class));
                            finish();
                        }
                        @Override
                        public void fail(String stateCode, String description) {
                            showToast(description);
                        }
                    });
                }
                break;

            case R.id.zhifubao://支付宝
                // Each option row marks its own image as checked and resets the other two, so only
                // one option ever shows as selected.
                img_zhifubao.setImageResource(R.mipmap.fb_gouxuan);
                img_weixin.setImageResource(R.mipmap.fb_gou);
                img_huodaofukuan.setImageResource(R.mipmap.fb_gou);
                pay_type=1;
                break;
            case R.id.weixin://微信
                img_zhifubao.setImageResource(R.mipmap.fb_gou);
                img_weixin.setImageResource(R.mipmap.fb_gouxuan);
                img_huodaofukuan.setImageResource(R.mipmap.fb_gou);
                pay_type=2;
                break;
            case R.id.huodaofukuan://货到付款
                img_zhifubao.setImageResource(R.mipmap.fb_gou);
                img_weixin.setImageResource(R.mipmap.fb_gou);
                img_huodaofukuan.setImageResource(R.mipmap.fb_gouxuan);
                pay_type=3;
                break;
            default:
                break;
        }
    }
}
