/*
 * Binds or edits one payout account for the current user. The "from" extra picks the mode: "add"
 * starts with empty fields, and "edit" fills them from a BankCardModel passed in the intent. The
 * save button sends the entered name and card number to the account manager, calling addCard or
 * updateBankCard to match the mode. On success the activity returns RESULT_OK, and both the back
 * arrow and the system back path return RESULT_CANCELED.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.BankCardModel;
import com.zalvotra.transaction.view.TitleBar;

public class AddBankAct extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText et_name;
    private EditText et_bank;
    private EditText bank_card_number;
    private Button btn_save;
    /**
     * Only "add" and "edit" are handled. Any other value leaves the title unset, and the save
     * button then does nothing.
     */
    private String from;
    /**
     * Set only in edit mode, where it fills the form. The save call does not read it back.
     */
    private BankCardModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        from = getIntent().getStringExtra("from");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_name = (EditText)findViewById(R.id.et_name);
        et_bank = (EditText)findViewById(R.id.et_bank);
        bank_card_number = (EditText)findViewById(R.id.bank_card_number);
        btn_save = (Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        initTitleBar();
    }

    protected void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Intent is passed so the caller's result handler still gets a non-null
                // data object along with the cancel code.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
        if ("add".equals(from)){
            titleBar.setTitle("绑定支付宝");
        } else if ("edit".equals(from)){
            titleBar.setTitle("修改支付宝");
            // Edit mode requires the "model" extra. It is dereferenced right away to prefill the
            // name, bank and card fields.
            model = (BankCardModel) getIntent().getSerializableExtra("model");
            et_name.setText(model.getName());
            et_bank.setText(model.getBank());
            bank_card_number.setText(model.getCard());
        }
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // The values are read without any emptiness check, so blank fields are sent to the
                // server as they are.
                String name = et_name.getText().toString();
                String bank_name = et_bank.getText().toString();
                String bank_card_no = bank_card_number.getText().toString();
                if ("add".equals(from)){
                    // Both branches send mUser, the name, the card number and the same fixed
                    // account-type label. On failure the screen stays open with the server's
                    // message, so the user can correct the fields and press save again.
                    ManagerEngine.getSingleton().getAccountManager().addCard(mUser, name, bank_card_no, "支付宝账户", new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String s) {
                            showToast("绑定成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            showToast(description);
                        }
                    });
                } else if ("edit".equals(from)){
                    ManagerEngine.getSingleton().getAccountManager().updateBankCard(mUser, name, bank_card_no, "支付宝账户", new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String s) {
                            showToast("修改成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            showToast(description);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


}
