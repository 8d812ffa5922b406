/*
 * Lists the user's delivery addresses and lets them add, edit, delete or set a default address.
 * The list is reloaded from the server on every resume and after each successful default change or
 * delete. Entries whose type is 2 are dropped before display. The adapter calls the callback field
 * with a row view, an action type and the row's AddressModel. The callback attaches a click
 * listener that either calls the server, opens AddOrEditOwnerAddressAct in "edit" mode, or asks
 * for confirmation before deleting. The add button opens the same screen in "add" mode.
 */
package com.zalvotra.transaction.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.OnClickListener;
import com.zalvotra.transaction.adapter.OwnerAddressAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OwnerAddressAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ListView lv_address;
    private Button btn_add_address;
    private OwnerAddressAdapter adapter;
    /**
     * Backing list shared with the adapter. initData clears and refills it, then notifies the
     * adapter.
     */
    private List<AddressModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        models = new ArrayList<>();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar("收货地址");
        lv_address = (ListView) findViewById(R.id.list_address);
        btn_add_address = (Button) findViewById(R.id.btn_add_address);
        btn_add_address.setOnClickListener(OwnerAddressAct.this);
        adapter = new OwnerAddressAdapter(mContext, models, callback);
        lv_address.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes addresses added or edited in AddOrEditOwnerAddressAct
        // appear when the user comes back.
        initData();
    }

    private void initData() {
        ManagerEngine.getSingleton().getUserManager().getUserAddressByUserId(mApp.getUserView().getToken(),
                mApp.getUserView().getId(), new ActivityTaskCallback<List<AddressModel>>() {
                    @Override
                    public void success(List<AddressModel> addressModels) {
                        // The list is cleared before the null check, so a null or empty result
                        // leaves the screen empty. For example, three addresses with types 1, 2
                        // and 0 show as two rows.
                        models.clear();
                        if (addressModels != null && addressModels.size() > 0) {
                            for (AddressModel addressModel : addressModels) {
                                if(addressModel.getType() != 2) {
                                    models.add(addressModel);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    protected void initTitleBar(String title) {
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
        titleBar.setTitle(title);
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address:
                Intent intent = new Intent(mContext, AddOrEditOwnerAddressAct.class);
                // The "from" extra tells AddOrEditOwnerAddressAct which mode to use: "add" here,
                // and "edit" with a "model" extra from the row callback.
                intent.putExtra("from", "add");
                startActivity(intent);
                break;
        }
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so this is
     * non-null when the adapter is built.
     */
    private OnClickListener callback = new OnClickListener() {
        @Override
        public void callback(View view, Object id, final Type type, Object... params) {
            // params[0] must be an AddressModel and view must be a LinearLayout, because both
            // casts throw otherwise.
            final AddressModel model = (AddressModel) params[0];
            LinearLayout ll_default = (LinearLayout) view;
            // setOnClickListener replaces any earlier listener on this view, so a reused view acts
            // on the model passed in the latest call.
            ll_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        case type_1:
                            // After the server accepts the new default, the list is reloaded so
                            // the display matches the server state.
                            ManagerEngine.getSingleton().getUserManager().updateDefaultAddressById(mUser,
                                    model.getId(), new ActivityTaskCallback<String>() {
                                        @Override
                                        public void success(String s) {
                                            showToast("成功");
                                            initData();
                                        }
                                    });
                            break;
                        case type_2:
                            Intent intent = new Intent(mContext, AddOrEditOwnerAddressAct.class);
                            intent.putExtra("from", "edit");
                            intent.putExtra("model", model);
                            startActivity(intent);
                            break;
                        case type_3:
                            // The confirm button is set as the negative button and cancel as the
                            // neutral one. Only confirm sends the delete request.
                            new AlertDialog.Builder(mContext)
                                    .setTitle("删除")
                                    .setMessage("您是否要删除这条地址？")
                                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            ManagerEngine.getSingleton().getUserManager().deleteUserAddress(mUser, model.getId(),
                                                    new ActivityTaskCallback<String>(mContext, true, TypeEnum.DELETE) {
                                                        @Override
                                                        public void success(String s) {
                                                            // The list is reloaded only when the delete
                                                            // succeeds, so a failed delete leaves the row on
                                                            // screen.
                                                            initData();
                                                        }
                                                    });
                                        }
                                    })
                                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        }
    };
}
