/*
 * Shows one bought product's order details and, depending on the integer type carried by the
 * ProductInPutModel extra, offers a refund or return request, a disabled status label, or a dial
 * button. onCreate must run initTitleBar before initViewValues, because initTitleBar is where the
 * model is read from the intent. A request goes through the product manager together with the
 * typed reason. On success the static SuccessListener, if set, is told first, and then the button
 * switches to the same disabled waiting state that type 4 shows. Listeners register through
 * setSuccessListener and share one slot across all instances.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductInPutModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OwnerInputProductDetailAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView img_product;
    private TextView tv_content;
    private EditText et_content;
    /**
     * Read from the "ProductInPutModel" extra in initTitleBar; every later method dereferences it
     * without a null check.
     */
    private ProductInPutModel model;
    private Button btn_bottom_submit;
    /**
     * Static, so every instance shares one listener; the listening screen clears it when it is
     * destroyed. A successful refund request calls it when set.
     */
    public static SuccessListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_input_product_detail);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
        initViewValues(model);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        // The model is read here rather than in onCreate, so anything that uses it must run after
        // this call; a missing extra leaves it null, and the type check below then throws a
        // NullPointerException.
        model = (ProductInPutModel) getIntent().getSerializableExtra("ProductInPutModel");
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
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
        et_content = (EditText) findViewById(R.id.et_content);
        btn_bottom_submit = (Button) findViewById(R.id.btn_bottom_submit);
        btn_bottom_submit.setOnClickListener(this);
        // Types 1 to 6 each set the button text, enabled state and reason box. Types 1 and 3 both
        // collect a reason for the same refund call, type 2 hides the button so it can never be
        // tapped, and any other value leaves the layout's defaults.
        if (model.getType() == 1) {
            btn_bottom_submit.setText("申请退款");
            btn_bottom_submit.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.VISIBLE);
        } else if (model.getType() == 2) {
            btn_bottom_submit.setVisibility(View.GONE);
            et_content.setVisibility(View.GONE);
        } else if (model.getType() == 3) {
            btn_bottom_submit.setText("申请退货");
            btn_bottom_submit.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.VISIBLE);
        } else if (model.getType() == 4) {
            btn_bottom_submit.setText("等待卖家同意...");
            btn_bottom_submit.setEnabled(false);
            btn_bottom_submit.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.GONE);
        } else if (model.getType() == 5) {
            btn_bottom_submit.setText("退款成功，请注意查收！");
            btn_bottom_submit.setEnabled(false);
            btn_bottom_submit.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.GONE);
        } else if (model.getType() == 6) {
            btn_bottom_submit.setText("拒绝退款，请联系官方");
            btn_bottom_submit.setEnabled(true);
            btn_bottom_submit.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.GONE);
        }

    }

    private void initViewValues(ProductInPutModel model) {
        mApp.loadImageByVolley(img_product, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        // getTime is taken as milliseconds since the epoch, as the Date constructor requires, and
        // is printed in the device's default time zone with a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
        tv_content.setText("订单编号：" + model.getOrderNumber() + "\n商品价钱：￥"
                + model.getTotalPrice() + "元" + "\n商品标题：" + model.getcTitle() + "\n卖家昵称："
                + model.getNick() + "\n成交时间：" + sdf.format(new Date(model.getTime())));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_submit:
                // Types 4 and 5 disable the button and type 2 hides it, so a tap reaches here only
                // for types 1, 3 and 6, or for a type outside 1 to 6 that leaves the button as the
                // layout set it.
                if (model.getType() == 6) {
                    String phone = "000-00000000";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    // ACTION_DIAL only fills in the number in the dialer and leaves placing the
                    // call to the user, so no call permission is involved.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    String content = et_content.getText().toString();
                    // Whitespace-only text counts as empty and is rejected with a toast, but a
                    // non-blank reason is sent untrimmed, exactly as typed.
                    if (!TextUtils.isEmpty(content.trim())) {
                        ManagerEngine.getSingleton().getProductManager().applicationForRefund(mUser, model.getOrderNumber(),
                                model.getTotalPrice(), content, new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                                    @Override
                                    public void success(String s) {
                                        // The listener is told only after the server accepts the
                                        // request and before the button changes; a failure only
                                        // shows the server's message and leaves the form editable
                                        // for another try.
                                        if (mListener != null) {
                                            mListener.onComplete();
                                        }
                                        // Puts the button into the same text and disabled state
                                        // that type 4 sets, which also blocks a second request
                                        // from this screen.
                                        btn_bottom_submit.setText("等待卖家同意...");
                                        btn_bottom_submit.setEnabled(false);
                                    }

                                    @Override
                                    public void fail(String eCode, String eMessage) {
                                        showToast(eMessage);
                                    }
                                });

                    } else {
                        showToast("请填写原因！");
                    }
                }
                break;
        }
    }

    //定义处理完毕回调
    public interface SuccessListener {
        /**
         * Called with no arguments on the request's success path, before the button switches to
         * its waiting state.
         */
        void onComplete();
    }

    /**
     * Replaces whatever listener was stored, for all instances at once; passing null clears it, so
     * later successes notify no one.
     */
    public static void setSuccessListener(SuccessListener listener) {
        mListener = listener;
    }

}
