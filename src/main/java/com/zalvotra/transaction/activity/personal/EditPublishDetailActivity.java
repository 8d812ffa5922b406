/*
 * Lets the user edit a product they have published and send the changes to the server. onCreate
 * reads the product passed in the "product" intent extra, sets up the title bar, then fills the
 * four input fields from it. Tapping the publish button validates the fields in a fixed order. If
 * they pass, it builds a PublishProductView from the field text and the current user's id and
 * token. It then sends that view as the update for the product's id and closes the screen on
 * success.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.server.view.PublishProductView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

public class EditPublishDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText et_product_name, et_product_content;
    private EditText et_product_price, et_product_number;
    private Button btn_publish;
    /**
     * Product being edited. It must be set from the intent before initView runs, because initView
     * reads it to fill the fields and publish later uses its id.
     */
    private ProductModel model;
    private RelativeLayout rl_price;

    private void initView() {
        et_product_name = (EditText) findViewById(R.id.et_product_name);
        et_product_content = (EditText) findViewById(R.id.et_product_content);
        et_product_price = (EditText) findViewById(R.id.et_product_price);
        et_product_number = (EditText) findViewById(R.id.et_product_number);
        btn_publish = (Button) findViewById(R.id.btn_publish);
        btn_publish.setOnClickListener(this);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_price.setOnClickListener(this);
        et_product_content.setText(model.getContent());
        et_product_name.setText(model.getTitle());
        // Price and number become text by string concatenation, so the fields show them as Java
        // prints those values. For example, a number of 5 appears as "5".
        et_product_price.setText(model.getPrice() + "");
        et_product_number.setText(model.getNumber() + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_publish_detail);
        // Callers must pass a ProductModel under the "product" key, because initView dereferences
        // model without a null check.
        model = (ProductModel) getIntent().getSerializableExtra("product");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Order matters: titleBar must be found before initTitleBar uses it, and model must be
        // read before initView uses it.
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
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
        titleBar.setTitle("编辑商品");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_price:
                // A tap anywhere in the price row moves focus to the price field and toggles the
                // soft keyboard, so the user can type the price straight away.
                et_product_price.requestFocus();
                // 切换软键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_publish:
                publish();
                break;
        }
    }

    private void publish() {
        String name = et_product_name.getText().toString();
        String content = et_product_content.getText().toString();
        String price = et_product_price.getText().toString();
        String number = et_product_number.getText().toString();
        // Checks run in the order name, content, number, price, and only the first failure is
        // reported. Emptiness is tested on trimmed text, but the untrimmed strings are sent. So a
        // name of " Lamp " passes and is sent as " Lamp ". Whitespace-only name or content is
        // flagged and the field is cleared.
        if (TextUtils.isEmpty(name.trim())) {
            et_product_name.setError("请输入商品名称");
            et_product_name.setText("");
        } else if (TextUtils.isEmpty(content.trim())) {
            et_product_content.setError("请输入商品描述");
            et_product_content.setText("");
        } else if (TextUtils.isEmpty(number.trim())) {
            et_product_number.setError("请填写库存");
        } else if (TextUtils.isEmpty(price.trim())) {
            showToast("请输入价格！");
        } else {
            PublishProductView publishProductView = new PublishProductView();
            publishProductView.setContent(content);
            publishProductView.setPrice(price);
            publishProductView.setTitle(name);
            // The id and token come from the app's current user view, and appending "" turns them
            // into strings, e.g. id 42 becomes "42".
            publishProductView.setUserId(mApp.getUserView().getId() + "");
            publishProductView.setToken(mApp.getUserView().getToken() + "");
            publishProductView.setNumber(number);
            // The update is keyed by the edited product's id. Only success is overridden here: it
            // shows a toast and finishes, returning to the previous screen.
            ManagerEngine.getSingleton().getProductManager().updateCommodityDetails(model.getId() + "", publishProductView, new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                @Override
                public void success(String s) {
                    showToast("修改成功");
                    finish();
                }
            });
        }
    }
}
