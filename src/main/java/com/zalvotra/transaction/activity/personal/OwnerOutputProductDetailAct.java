/*
 * Shows one sold order's photo and summary and, when the order's type is 4, lets the seller agree
 * to or refuse a refund. initTitleBar reads the order from the "ProductOutPutModel" serializable
 * extra and binds the views, so it has to run before initViewValues uses the model. The radio
 * group sets type to 1 (agree) or 2 (refuse, which requires a reason). Submit sends the matching
 * product-manager request, and on success it disables the button and calls the static
 * SuccessListener so a registered list screen reloads.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductOutPutModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 卖家卖出商品详情
 */
public class OwnerOutputProductDetailAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView img_product;
    private TextView tv_content;
    private EditText et_content;
    private Button btn_bottom_submit;
    /**
     * Null when the extra is missing; the getType call in initTitleBar then throws
     * NullPointerException.
     */
    private ProductOutPutModel model;
    private RadioGroup rb;
    private TextView tip;
    /**
     * Defaults to 1, so a submit before any radio change sends the agreement request.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_output_product_detail);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();

        // Passes the field that initTitleBar filled; the parameter shadows it inside
        // initViewValues.
        initViewValues(model);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        model = (ProductOutPutModel) getIntent().getSerializableExtra("ProductOutPutModel");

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
        titleBar.setTitle("商品详情");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        img_product = (ImageView) findViewById(R.id.img_product);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tip = (TextView) findViewById(R.id.tip);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
        // The activity is the listener, and onClick dispatches on the view id.
        btn_bottom_submit.setOnClickListener(this);

        rb = (RadioGroup) findViewById(R.id.rb);

        // For any type other than 4 the submit button is GONE, so no refund request can start from
        // this screen.
        if (model.getType() == 4) { //退货
            btn_bottom_submit.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
            rb.setVisibility(View.VISIBLE);
        } else {
            btn_bottom_submit.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            rb.setVisibility(View.GONE);
        }

        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_agree counts as a refusal, including -1, which
                // RadioGroup reports when the check is cleared.
                if ( checkedId == R.id.rb_agree ) {
                    et_content.setVisibility(View.GONE);
                    type = 1;
                }else { //拒绝，需填写理由
                    et_content.setVisibility(View.VISIBLE);
                    type = 2;
                }
            }
        });
    }

    private void initViewValues(ProductOutPutModel model) {
        mApp.loadImageByVolley(img_product, model.getPhoto(), R.drawable.sy_shangpintu1, false);

        // "yy" prints a two-digit year. Locale.CHINA sets only the formatting symbols; the time
        // zone stays the device default, and getTime is taken as milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
        tv_content.setText("订单编号：" + model.getOrderNumber() + "\n" +
                "商品价钱：￥" + model.getTotalPrice() + "元" + "\n" +
                "商品标题：" + model.getcTitle() + "\n" +
                "买家昵称：" + model.getPickUpName() + "\n" +
                "成交时间：" + sdf.format(new Date(model.getTime())));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_bottom_submit: //提交退款处理结果

                // type is read at click time, so the last radio choice decides which request is
                // sent.
                if (type == 1) {
                    ManagerEngine.getSingleton().getProductManager().sellerAgreeToRefund(
                            mUser, model.getOrderNumber(), new ActivityTaskCallback<String>(mContext,true,TypeEnum.SUBMIT) {
                                @Override
                                public void success(String s) {
                                    showToast("已经同意");
                                    // Disabling the button stops a second tap from sending the
                                    // answer again for this order; the screen stays open
                                    // afterwards.
                                    btn_bottom_submit.setEnabled(false);
                                    btn_bottom_submit.setText("已经同意");
                                    //刷新数据
                                    if (mListener != null) {
                                        mListener.onComplete();
                                    }
                                }
                            });
                } else if (type == 2) {
                    String content = et_content.getText().toString();
                    // The trimmed text is used only for the emptiness check; the reason is sent as
                    // typed.
                    if (TextUtils.isEmpty(content.trim())) {
                        showToast("请填写拒绝理由~");
                        return;
                    }

                    ManagerEngine.getSingleton().getProductManager().sellerRefusedToRefund(
                            mUser, model.getOrderNumber(), content, new ActivityTaskCallback<String>(mContext,true,TypeEnum.SUBMIT) {
                                @Override
                                public void success(String s) {
                                    showToast("已经拒绝");
                                    btn_bottom_submit.setEnabled(false);
                                    btn_bottom_submit.setText("已经拒绝");
                                    //刷新数据
                                    if (mListener != null) {
                                        mListener.onComplete();
                                    }
                                }
                            });
                }
                break;
        }
    }


    /**
     * OwnerOutputAct implements this to reload its list after the seller answers a refund request.
     */
    public interface SuccessListener {
        void onComplete();
    }

    /**
     * This is a single static slot shared by all instances, and the last setSuccessListener call
     * wins. Only OwnerOutputAct registers here, and clears it when destroyed.
     */
    public static SuccessListener mListener ;
    public static void setSuccessListener(SuccessListener listener) {
        mListener = listener;
    }
}
