/*
 * Adds or edits a delivery address for the current user. The "from" extra selects "add" or "edit";
 * edit mode splits the passed AddressModel's address into a region label and a detail field.
 * Tapping the region row hides the keyboard and opens a bottom popup holding a CityPicker, and its
 * confirm button copies the picked region into the label. On save, the region and detail are
 * joined with one space, the four inputs are checked in order, and the user manager is called to
 * save or update. While the popup is open the window is dimmed to half opacity, and its dismiss
 * listener restores it.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.view.adressSelect.CityPicker;

public class AddOrEditOwnerAddressAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private LinearLayout ll_select_address;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_address;
    private Button btn_save;
    /**
     * Either "add" or "edit". Any other value leaves the title unset and makes the save button do
     * nothing.
     */
    private String from;
    /**
     * The address passed in for editing. Only its id is reused on save; every other field is
     * rebuilt from the inputs.
     */
    private AddressModel model;
    /**
     * Created again on every showSelectAddress call. The confirm and back buttons that dismiss it
     * only exist inside that popup, so they cannot fire before it is set.
     */
    private PopupWindow popupWindow;
    private CityPicker cp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_address);
        from = getIntent().getStringExtra("from");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        ll_select_address = (LinearLayout)findViewById(R.id.ll_select_address);
        ll_select_address.setOnClickListener(this);
        et_name = (EditText)findViewById(R.id.et_name);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_address = (EditText)findViewById(R.id.et_address);
        tv_address = (TextView)findViewById(R.id.tv_address);
        btn_save = (Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        if ("add".equals(from)){
            initTitleBar("新增收货地址");
        } else if("edit".equals(from)){
            initTitleBar("编辑收货地址");
            model = (AddressModel) getIntent().getSerializableExtra("model");
            initViewsValues(model);
        }

    }

    /**
     * Undoes the join made on save by splitting at the last space. For example, "Guangdong
     * Shenzhen Nanshan Room101" gives the region "Guangdong Shenzhen Nanshan" and the detail
     * "Room101". The stored address must contain a space for the substring calls to work.
     */
    private void initViewsValues(AddressModel model){
        if (model != null){
            String address = model.getAddress();
            et_name.setText(model.getName());
            et_phone.setText(model.getPhone());
            tv_address.setText(address.substring(0, address.lastIndexOf(" ")));
            et_address.setText(address.substring(address.lastIndexOf(" ") + 1));
        }
    }

    protected void initTitleBar(String title) {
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
        titleBar.setTitle(title);
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        // A single handler serves the save button, the region row and the popup's two buttons,
        // which showSelectAddress wires to this activity.
        switch (v.getId()){
            case R.id.btn_save:
                String name = et_name.getText().toString();
                String phone = et_phone.getText().toString();
                String address = et_address.getText().toString();
                String cpStr = tv_address.getText().toString();
                // This local model shadows the field. In edit mode the field is still read through
                // this.model to keep the record id.
                AddressModel model = new AddressModel();
                // The stored format is region, one space, then detail, which is the layout
                // initViewsValues expects when it splits an address.
                model.setAddress(cpStr + " " + address);
                model.setName(name);
                model.setPhone(phone);
                // The checks run in order: name, phone, region, detail. Each one stops at the
                // first failure, marking the field with an error or, for the region label, showing
                // a toast. After the join, the region and detail are checked on their own fields,
                // because the joined address is never empty.
                if ("add".equals(from)) {
                    if(TextUtils.isEmpty(model.getName())){
                        et_name.setError("请输入收货人");
                        return;
                    }
                    if(TextUtils.isEmpty(model.getPhone())){
                        et_phone.setError("请输入手机号");
                        return;
                    }
                    if(TextUtils.isEmpty(tv_address.getText().toString())){
                        showToast("请选择地址");
                        return;
                    }
                    if(TextUtils.isEmpty(et_address.getText().toString())){
                        et_address.setError("请输入详细地址");
                        return;
                    }
                    ManagerEngine.getSingleton().getUserManager().saveUserAddressById(mUser, model, new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String s) {
                            showToast("添加成功");
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            showToast(description);
                        }
                    });
                } else if ("edit".equals(from)){
                    // Copies the id of the address being edited so the update targets that record.
                    model.setId(this.model.getId());
                    if(TextUtils.isEmpty(model.getName())){
                        et_name.setError("请输入收货人");
                        return;
                    }
                    if(TextUtils.isEmpty(model.getPhone())){
                        et_phone.setError("请输入手机号");
                        return;
                    }
                    if(TextUtils.isEmpty(tv_address.getText().toString())){
                        showToast("请选择地址");
                        return;
                    }
                    if(TextUtils.isEmpty(et_address.getText().toString())){
                        et_address.setError("请输入详细地址");
                        return;
                    }
                    ManagerEngine.getSingleton().getUserManager().updateUserAddressById(mUser, model, new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String s) {
                            showToast("修改成功！");
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            showToast(description);
                        }
                    });
                }
                break;
            case R.id.ll_select_address:
                // The keyboard is hidden first so it does not cover the popup that opens from the
                // bottom.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showSelectAddress(v);
                break;
            case R.id.btn_address_ok:
                // The picker's current selection becomes the region label. Dismissing runs
                // PopupDismissListener, which restores the window opacity.
                tv_address.setText(cp.getCity_string());
                popupWindow.dismiss();
                break;
            case R.id.btn_address_back:
                popupWindow.dismiss();
                break;
        }
    }


    /**
     * Each call inflates a new popup and a new CityPicker, so the picker starts from its own
     * default and not from the current label.
     */
    private void showSelectAddress(View v) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_address_select, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes two fifths of the screen height. For example, 1920 pixels gives 1920 * 2
        // / 5 = 768.
        popupWindow.setHeight(dm.heightPixels * 2 / 5);
        // A background drawable is set so the PopupWindow handles touches outside it; outside
        // touches are turned off again after it is shown.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // update() applies the focusable and outside-touch changes made after showAtLocation.
        popupWindow.update();

        // Every way of closing the popup, including the confirm and back buttons, goes through
        // this listener, so the dimming is always undone.
        popupWindow.setOnDismissListener(new PopupDismissListener());
        cp = (CityPicker) view.findViewById(R.id.citypicker);
        Button btn_ok = (Button)view.findViewById(R.id.btn_address_ok);
        btn_ok.setOnClickListener(this);
        Button btn_back = (Button)view.findViewById(R.id.btn_address_back);
        btn_back.setOnClickListener(this);
    }

    /*设置添加屏幕的背景透明度*/
    public void backgroundAlpha (float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 dims the screen behind the popup,
        // and 1.0 makes it fully opaque again.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Restores full window opacity after the popup closes. It is the only place the dimming set by
     * showSelectAddress is undone.
     */
    public class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }
    }

}
