/*
 * Lets the user pay for the OrderView passed in under "order", choosing one of two pay types, and
 * starts the matching payment flow. On submit the order is first saved through the product manager
 * from ManagerEngine. For pay type 1 the returned OrderModel feeds an Alipay payment, whose result
 * callbacks either open PaySuccessAct or delete the server order again. For pay type 2 the
 * returned WxOrderModel is stored on mApp and turned into a WeChat PayReq that is sent through
 * IWXAPI. The submit button is kept in a static field so it can be reached from outside this
 * instance.
 */
package com.zalvotra.transaction.activity.product;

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
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.alipay.Alipay;
import com.zalvotra.transaction.server.alipay.AlipayServer;
import com.zalvotra.transaction.server.model.OrderModel;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.server.view.OrderView;
import com.zalvotra.transaction.view.TitleBar;

public class PayAct extends BaseActivity implements View.OnClickListener {

    private ImageView img_zhifubao, img_weixin;
    private LinearLayout zhifubao, weixin;
    /**
     * Set in initTitleBar from this screen's layout, so the last PayAct to run initTitleBar owns
     * it; the WeChat branch disables it before its request.
     */
    public static Button btn_bottom_submit;
    private TitleBar titleBar;
    private TextView tv_price;

    /**
     * Only 1 and 2 are ever assigned: 1 takes the Alipay branch on submit, 2 the WeChat branch.
     */
    private int pay_type = 2;//默认微信支付
    private OrderView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mApp.addStack(this);
        // The launching intent must carry an OrderView under "order"; its total price fills
        // tv_price here, and the whole object is submitted later.
        view = (OrderView) getIntent().getSerializableExtra("order");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(view.getTotalPrice());
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApp.removeStack(this);
        // WXPayEntryActivity reads the button statically; a finished screen must not stay held by it
        // (a newer pay screen's button stays).
        if (btn_bottom_submit == findViewById(R.id.btn_bottom_submit)) {
            btn_bottom_submit = null;
        }
    }

    /**
     * Besides styling the title bar, this wires the two pay option rows and the submit button, so
     * it must run after setContentView.
     */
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
        titleBar.setTitle("支付");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        zhifubao = (LinearLayout) findViewById(R.id.zhifubao);
        zhifubao.setOnClickListener(this);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        img_zhifubao = (ImageView) findViewById(R.id.img_zhifubao);
        img_weixin = (ImageView) findViewById(R.id.img_weixin);
        // Assigning the static field here is what the check in onDestroy compares against.
        btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
        btn_bottom_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing a row only swaps the two check images (fb_gouxuan on the chosen row, fb_gou
            // on the other) and records pay_type; nothing is sent until submit.
            case R.id.zhifubao:
                img_zhifubao.setImageResource(R.mipmap.fb_gouxuan);
                img_weixin.setImageResource(R.mipmap.fb_gou);
                pay_type = 1;
                break;
            case R.id.weixin:
                img_zhifubao.setImageResource(R.mipmap.fb_gou);
                img_weixin.setImageResource(R.mipmap.fb_gouxuan);
                pay_type = 2;
                break;
            case R.id.btn_bottom_submit:
                //支付
                view.setPayType(pay_type + "");
                // Each branch below dismisses this dialog in its callbacks, except Alipay's
                // onDealing, which leaves it showing.
                showProgressDialog("支付中");
                if (pay_type == 1) {
                    //支付宝支付
                    ManagerEngine.getSingleton().getProductManager()
                            .saveCommodityOrderAli(view, new ActivityTaskCallback<OrderModel>() {
                                @Override
                                public void success(OrderModel orderModel) {
                                    // The server's total, not the value shown in tv_price, is what
                                    // gets charged; e.g. 12.5 becomes the string "12.5".
                                    Double price = orderModel.getTotalPrice();
                                    // Builds the payment string from the server's order number and
                                    // notify URL, two fixed text labels and the price; Alipay then
                                    // runs the payment with it.
                                    String info = AlipayServer.getPayInfo(orderModel.getOrderNum(),
                                            "野生交易平台", "物品交易", price + "", orderModel.getNotify_url());
                                    Alipay alipay = new Alipay(mContext, info, new Alipay.AlipayResultCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            dismissProgressDialog();
                                            // The success screen gets the server's OrderModel and
                                            // is started before mApp.finishAll closes the stacked
                                            // screens.
                                            Intent intent = new Intent(mContext, PaySuccessAct.class);
                                            intent.putExtra("order", orderModel);
                                            startActivity(intent);
                                            mApp.finishAll();
                                        }

                                        @Override
                                        public void onDealing() {
                                        }

                                        @Override
                                        public void onError(int error_code) {
                                            dismissProgressDialog();
                                            showToast("支付错误" + error_code);
                                            // A failed payment deletes the order just created on
                                            // the server, by its order number; the delete's result
                                            // is ignored.
                                            ManagerEngine.getSingleton().getProductManager()
                                                    .deleteCommodityOrder(orderModel.getOrderNum(),
                                                            new ActivityTaskCallback<String>() {
                                                                @Override
                                                                public void success(String s) {
                                                                }
                                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            dismissProgressDialog();
                                            // On cancel the order is deleted too, and the cancel
                                            // toast appears only if that deletion succeeds.
                                            ManagerEngine.getSingleton().getProductManager()
                                                    .deleteCommodityOrder(orderModel.getOrderNum(),
                                                            new ActivityTaskCallback<String>() {
                                                                @Override
                                                                public void success(String s) {
                                                                    showToast("支付取消");
                                                                }
                                                            });
                                        }
                                    });
                                    alipay.doPay();
                                }

                                @Override
                                public void fail(String code, String description) {
                                    dismissProgressDialog();
                                    showToast(description);
                                }
                            });
                } else if (pay_type == 2) {
                    //微信支付
                    btn_bottom_submit.setClickable(false);//防止重复点击
                    // The API object is created and registered with WXEntryActivity.APP_ID before
                    // the order request, so the success callback can use it directly.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, com.zalvotra.transaction.wxapi.WXEntryActivity.APP_ID);
                    msgApi.registerApp(com.zalvotra.transaction.wxapi.WXEntryActivity.APP_ID);
                    ManagerEngine.getSingleton().getProductManager()
                            .saveCommodityOrderWx(view, new ActivityTaskCallback<WxOrderModel>() {
                                @Override
                                public void success(WxOrderModel wxOrderModel) {
                                    // Stored on mApp before the request is sent, so the order data
                                    // outlives this callback.
                                    mApp.setWxOrderModel(wxOrderModel);
                                    // Every field of the request except the fixed packageValue and
                                    // extData is copied from the server's WxOrderModel, including
                                    // the signature.
                                    PayReq request = new PayReq();
                                    request.appId = wxOrderModel.getAppid();
                                    request.partnerId = wxOrderModel.getMch_id();
                                    request.prepayId = wxOrderModel.getPrepay_id();
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = wxOrderModel.getNonce_str();
                                    request.timeStamp = wxOrderModel.getTimeStamp();
                                    request.sign = wxOrderModel.getSign();
                                    request.extData = "app data";
                                    Log.e("========sign========", request.sign);
                                    // Only the request is sent here; the WeChat result is not
                                    // handled in this class, and the button stays unclickable on
                                    // this path.
                                    msgApi.sendReq(request);
                                    dismissProgressDialog();
                                }

                                @Override
                                public void fail(String code, String description) {
                                    dismissProgressDialog();
                                    // Here v is the submit button, so a failed order request lets
                                    // the user try again.
                                    v.setClickable(true);//开启点击事件
                                    showToast(description);
                                }
                            });
                }
                break;
        }
    }
}
